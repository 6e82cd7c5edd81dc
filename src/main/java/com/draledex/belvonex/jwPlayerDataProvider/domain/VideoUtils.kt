/*
 * Holds fixed catalogs of video resolutions with their pixel sizes and aspect ratios, plus quality
 * bands defined as height ranges. VideoQualityType takes its bounds from VideoResolutionType
 * heights, which come from ResolutionHeightPixelSize. The width and ratio enums only describe each
 * resolution. VideoUtils has no members of its own beyond these nested enums.
 */
package com.draledex.belvonex.jwPlayerDataProvider.domain

class VideoUtils {
    /**
     * Inclusive height ranges in pixels, built from the top down: UHD is 2160..4319, HD is
     * 720..2159 and SD is 0..719. Adjacent bands meet with no gap or overlap, so a 1080-high FHD
     * source, for example, falls in HD.
     */
    enum class VideoQualityType(val minHeightSize: Int, val maxHeightSize: Int) {
        UHD(VideoResolutionType.VRT_4K.height.size, VideoResolutionType.VRT_8K.height.size - 1),
        /**
         * HD and SD read minHeightSize from the entry declared just before them. Enum entries are
         * initialised in declaration order, so moving HD above UHD would make it read an entry
         * that is not yet initialised.
         */
        HD(VideoResolutionType.VRT_HD.height.size, UHD.minHeightSize - 1),
        SD(0, HD.minHeightSize - 1),
    }

    /**
     * Named resolutions, largest first, each pairing a width and height with the aspect ratio of
     * those pixel counts, for example 3840x2160 with 16:9.
     */
    enum class VideoResolutionType(
        val width: ResolutionWidthPixelSize,
        val height: ResolutionHeightPixelSize,
        val ratio: DisplayAspectRatioType
    ) {
        VRT_8K(
            ResolutionWidthPixelSize.RWPS_7680,
            ResolutionHeightPixelSize.RHPS_4320,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_5K(
            ResolutionWidthPixelSize.RWPS_5120,
            ResolutionHeightPixelSize.RHPS_2880,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_4K(
            ResolutionWidthPixelSize.RWPS_3840,
            ResolutionHeightPixelSize.RHPS_2160,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_FHD(
            ResolutionWidthPixelSize.RWPS_1920,
            ResolutionHeightPixelSize.RHPS_1080,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_HD_PLUS(
            ResolutionWidthPixelSize.RWPS_1600,
            ResolutionHeightPixelSize.RHPS_900,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_HD(
            ResolutionWidthPixelSize.RWPS_1280,
            ResolutionHeightPixelSize.RHPS_720,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_qHD(
            ResolutionWidthPixelSize.RWPS_960,
            ResolutionHeightPixelSize.RHPS_540,
            DisplayAspectRatioType.DART_16_9
        ),
        /**
         * 720/480 is 1.5, so this entry is 3:2 rather than the 16:9 used by most entries here.
         */
        VRT_WVGA(
            ResolutionWidthPixelSize.RWPS_720,
            ResolutionHeightPixelSize.RHPS_480,
            DisplayAspectRatioType.DART_3_2
        ),
        VRT_nHD(
            ResolutionWidthPixelSize.RWPS_640,
            ResolutionHeightPixelSize.RHPS_360,
            DisplayAspectRatioType.DART_16_9
        ),
        VRT_HVGA(
            ResolutionWidthPixelSize.RWPS_480,
            ResolutionHeightPixelSize.RHPS_320,
            DisplayAspectRatioType.DART_3_2
        ),
        /**
         * 320/240 is about 1.333, so this entry is the only 4:3 one in the list.
         */
        VRT_QVGA(
            ResolutionWidthPixelSize.RWPS_320,
            ResolutionHeightPixelSize.RHPS_240,
            DisplayAspectRatioType.DART_4_3
        ),
    }

    /**
     * Pixel widths as plain Int sizes, in descending order; each name repeats its value.
     */
    enum class ResolutionWidthPixelSize(val size: Int) {
        RWPS_7680(7680),
        RWPS_5120(5120),
        RWPS_3840(3840),
        RWPS_1920(1920),
        RWPS_1600(1600),
        RWPS_1280(1280),
        RWPS_960(960),
        RWPS_720(720),
        RWPS_640(640),
        RWPS_480(480),
        RWPS_320(320),
    }

    /**
     * Pixel heights in descending order; VideoQualityType band limits come from these sizes.
     */
    enum class ResolutionHeightPixelSize(val size: Int) {
        RHPS_4320(4320),
        RHPS_2880(2880),
        RHPS_2160(2160),
        RHPS_1080(1080),
        RHPS_900(900),
        RHPS_720(720),
        RHPS_540(540),
        RHPS_480(480),
        RHPS_360(360),
        RHPS_320(320),
        RHPS_240(240),
    }

    /**
     * Each ratio is width divided by height as a Float, so DART_16_9 is 16/9 ≈ 1.778. Values such
     * as 4/3 are not exact in Float, so a ratio computed from pixel sizes may not compare equal to
     * them.
     */
    enum class DisplayAspectRatioType(val value: Float) {
        DART_5_4(1.25f),
        DART_4_3(4f / 3f),
        DART_3_2(3f / 2f),
        DART_16_10(16f / 10f),
        DART_15_9(15f / 9f),
        DART_16_9(16f / 9f),
        DART_18_9(18f / 9f),
    }
}
