// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: a text track (file + kind) of a playlist item.
package com.longtailvideo.jwplayer.media.captions;

public class Caption {

    private final String mFile;
    private final CaptionType mKind;

    private Caption(Builder builder) {
        mFile = builder.mFile;
        mKind = builder.mKind;
    }

    public static class Builder {
        private String mFile;
        private CaptionType mKind = CaptionType.CAPTIONS;

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder kind(CaptionType kind) {
            mKind = kind;
            return this;
        }

        public Caption build() {
            return new Caption(this);
        }
    }
}
