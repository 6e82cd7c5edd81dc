/*
 * Shows, in a WebView, the slide that matches the current video time. onCreateView starts a
 * background thread that downloads the slide text and extracts timed cues with a regex into
 * CaptionSlide entries. On the UI thread it then tells the parent FragmentReaderSlides that the
 * slides are loaded and sets isCaptionLoaded. From then on, onVideoTimeChanged picks the first
 * entry whose mEndTime the current second does not exceed and loads its HTML into a styled
 * template. The same slide is not reloaded twice in a row. Touches on the WebView restart the host
 * activity's button countdown.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.draledex.lib.comm.HttpRequestManager;
import com.studilib.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Fragment to use ReaderSlides into any activity
 * This class is automatically called by FragmentReaderSlides, so to use this fragment, please suit FragmentReaderSlides
 * @see FragmentReaderSlides
 * @see ReaderSlidesActivity
 */
public class ReaderSlidesFragment extends Fragment implements FragmentReaderSlides.OnVideoEventHappened {

    /** Slide URL tracking */
    private String SLIDE_URL;
    /** Fragment's context */
    private Context mContext;

    /** WebView that contains content */
    private WebView mWebView;
    /** To send request to get content */
    private HttpRequestManager mRequestManager;

    /** Index of results */
    private int mCaptionDisplayed;
    /** Bools that track state */
    private boolean isSlideDisplayed;
    /**
     * Gates onVideoTimeChanged; it becomes true only on the UI thread after a non-empty parse
     * whose parent fragment is a FragmentReaderSlides.
     */
    private boolean isCaptionLoaded;
    /** To fill results into objects of time > content
     * @see FragmentReaderSlides.CaptionSlide
     */
    private ArrayList<FragmentReaderSlides.CaptionSlide> mCaptionsList;

    /** Time tracking */
    private double lastTime = 0;

    /** To init Fragment's instance */
    public static ReaderSlidesFragment newInstance(final String slideUrl) {
        // The URL is stored in the fragment arguments, so onCreateView can read it again when the
        // view is recreated.
        ReaderSlidesFragment fragment = new ReaderSlidesFragment();
        final Bundle args = new Bundle();
        args.putString("SLIDE_URL", slideUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.reader_slides_fragment, container, false);
        // Get Url parameters
        SLIDE_URL = getArguments().getString("SLIDE_URL");
        // Init parameters
        mContext = this.getActivity();
        // All load state is reset each time the view is created, and the download below runs
        // again.
        mCaptionsList = new ArrayList<>();
        isSlideDisplayed = false;
        isCaptionLoaded = false;
        mRequestManager = new HttpRequestManager();
        // Set the essentials
        mWebView = (WebView) v.findViewById(R.id.caption);
        // The client returns false from shouldOverrideUrlLoading, so links load inside this
        // WebView.
        mWebView.setWebViewClient(new HelloWebViewClient());

        // Any failure, such as a host that is not a ReaderSlidesActivity (ClassCastException) or
        // no attached activity, is caught and logged. Returning false leaves the touch to the
        // WebView for scrolling.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                try {
                    ReaderSlidesActivity activity = ((ReaderSlidesActivity) getActivity());
                    activity.resetFabButton();
                } catch (Exception e) {
                    Log.e("ReaderSlidesFragment", "ERROR! OnTouchListener(): " + e.toString());
                }
                return false;
            }
        });
        // Start extracting
        getExplanationSlides();
        // Return view
        return v;
    }


    @Override
    public void onVideoTimeChanged(final double second) {
        // Only update every second when url has been loaded
        if (!isCaptionLoaded || (second > lastTime - 1 && second < lastTime + 1)) {
            return;
        }

        // Update last time
        lastTime = second;

        // Display current slides
        displaySlides(second);
    }

    /** To load caption in another thread */
    private void getExplanationSlides() {
        // The flags are reset before the thread starts, so slides stay hidden until the new parse
        // completes.
        isCaptionLoaded = false;
        isSlideDisplayed = false;
        mCaptionDisplayed = 0;
        // Loads subtitle (.vtt) in another thread
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                parseFileFromUri(SLIDE_URL, CaptionType.CAPTIONS);
            }
        });
        t.start();
    }

    /** To select and display a slide when time is around slide's time */
    private void displaySlides(final double second) {
        // A linear scan in parse order: the first entry with second <= mEndTime wins, so the list
        // must be in ascending time order. If second is past every entry, the displayed slide is
        // left unchanged.
        for (int i = 0; i < mCaptionsList.size(); i++) {
            final FragmentReaderSlides.CaptionSlide cs = mCaptionsList.get(i);
            if (second <= cs.mEndTime) {
                // Display slide only when it has been changed
                if (!isSlideDisplayed || mCaptionDisplayed != i) {
                    final String currentData = getMyCss().replace("$SLIDE_CONTENT", cs.mCaption);
                    reloadWebview(currentData);
                    isSlideDisplayed = true;
                    mCaptionDisplayed = i;
                }
                return;
            }
        }
    }

    /** To request content and format it into a slide */
    private void parseFileFromUri(final String uri, final CaptionType captionType) {
        final String text = mRequestManager.sendGetRequest(mContext, uri, "Slides");

        // Matches a cue number, a line containing " --> ", and an HTML line from its first "<" to
        // its last ">". Example: "1\n00:00:00.000 --> 00:01:05.500\n<p>Intro</p>" gives group 1
        // "00:01:05.500" and group 2 "<p>Intro</p>". Only the timestamp after the arrow is kept.
        final Pattern p = Pattern.compile("\\d+\\s+.*\\s-->\\s(.*)\\s+(<.*>)");
        final Matcher m = p.matcher(text);
        while (m.find()) {
            final long startTime = parseTimestamp(m.group(1));
            String caption = m.group(2);

            if (caption.contains("{{PathImgVideo}}")) {
                // The placeholder becomes the URL up to, not including, its last slash; for
                // example "a/b/slides.vtt" gives "a/b".
                caption = caption.replace("{{PathImgVideo}}", uri.substring(0, uri.lastIndexOf("/")));
            }

            // The list is filled on the worker thread and read on the UI thread only after the
            // posted runnable sets isCaptionLoaded.
            mCaptionsList.add(new FragmentReaderSlides.CaptionSlide(startTime, caption));
        }
        // Send message to fragment
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no cues parsed, the parent is not notified and isCaptionLoaded stays false,
                // so no slide is ever displayed.
                if (mCaptionsList == null || mCaptionsList.size() == 0) {
                    return;
                }
                // Determine the (customised) activity of the fragment to send informations
                final Fragment f = getParentFragment();
                // Without a FragmentReaderSlides parent, the loaded flag also stays false.
                if (!(f instanceof FragmentReaderSlides)) {
                    return;
                }
                ((FragmentReaderSlides) f).onSlidesLoaded(true);
                isCaptionLoaded = true;
            }
        });

    }
    /** To parse slide's timestamp */
    private static long parseTimestamp(final String s) throws NumberFormatException {
        // Splits on the first dot only. The part before it is folded in base 60, then multiplied
        // by 1000, and the digits after the dot are added as whole milliseconds. Example:
        // "01:02:03.450" gives 3723 s, so 3723000 + 450 = 3723450.
        final String[] s2 = s.split("\\.", 2);

        long result = 0;
        for (final String part : s2[0].split(":")) {
            result *= 60;
            result += Long.parseLong(part);
        }

        result *= 1000;

        result += Long.parseLong(s2[1].trim());
        return result;
    }
    /** To load data into webview */
    private void reloadWebview(final String myPage) {
        // The runnable is called directly with run(), not posted, so it executes right away on the
        // calling thread.
        new Runnable() {
            @Override
            public void run() {
                // Plays the slide-out animation, then replaces the content with the new page.
                animate(mWebView, android.R.anim.slide_out_right);
                // Loads the page from a string with an explicit UTF-8 charset and a fixed base
                // URL.
                mWebView.loadDataWithBaseURL("same://dummy", myPage, "text/html; charset=utf-8", "UTF-8", null);
            }
        }.run();
    }

    /** To play animation on webview when switching on two slides */
    private void animate(final WebView wv, final int animId) {
        // The animation is loaded through the host activity context saved in onCreateView.
        final Animation oA = AnimationUtils.loadAnimation(mContext, animId);
        wv.startAnimation(oA);
    }

    /** Embded Css to inner content */
    private String getMyCss() {
		/* <!doctype html> makes the page render without quirks */
        final String myPage = "<!DOCTYPE html>\n<html>\n\n<head>\n<meta name=\"viewport\" content=\"width=device-width\">\n<meta name=\"viewport\" content=\"initial-scale=1.0\">\n<style type=\"text/css\">\nhtml,\nbody {\n    height: 98%\n}\n.video-single-area {\n    height: 360px\n}\n.single-slide-area {} .slidePlayer {\n    width: 98%;\n    height: 100%;\n    color: #99a2a2;\n    border: 1px solid #cccccc;\n    font-size: 15px;\n    display: block;\n    position: relative;\n    margin-left: auto;\n    margin-right: auto;\n}\n.video-chapters {\n    display: inline-block;\n    float: right;\n    width: 400px;\n    height: 100%;\n    overflow-y: auto;\n    overflow-x: hidden;\n    min-height: 50px;\n    color: #99a2a2;\n    background: #20405C;\n    padding: 5px;\n    font-size: 15px;\n    transition-property: all;\n    transition-duration: .5s;\n    transition-timing-function: cubic-bezier(0, 1, 0.5, 1);\n}\n.video-chapters.ng-hide {\n    width: 0px;\n}\n.video-chapters li {\n    padding: 7px 0px;\n    list-style-type: none;\n    margin-bottom: 10px;\n}\n.custom-counter {\n    list-style-type: none;\n    float: left;\n    list-style-type: none;\n    float: left;\n    padding: 2px;\n    width: 100%;\n}\n.custom-counter li {\n    counter-increment: step-counter;\n}\n.custom-counter li > div.chapter-text::before {\n    content: counter(step-counter, decimal-leading-zero);\n    margin-right: 5px;\n    font-size: 80%;\n    background-color: #666666;\n    color: #333333;\n    font-weight: bold;\n    padding: 3px 8px;\n    border-radius: 3px;\n}\n.video-chapters li:hover {\n    background-color: #333333;\n    cursor: pointer;\n}\n.chapter-text {\n    overflow: hidden;\n    text-overflow: ellipsis;\n    width: auto;\n    color: #AAAAAA;\n    white-space: nowrap;\n    font-size: 15px;\n}\n.chapter-timecode {\n    float: right;\n    width: 50px;\n    color: #999999;\n    font-size: 12px;\n}\n.slidePlayer > span {\n    margin-bottom: 5px;\n}\n.slidePlayer .titreGarde_1 {\n    text-align: center;\n    font-size: 3.2vw;\n    color: #666666;\n    font-weight: bold;\n    margin-top: 10px;\n    width: 100%;\n    display: block;\n}\n.slidePlayer .titreGarde_2 {\n    text-align: left;\n    font-size: 2vw;\n    background: #008DC8;\n    color: #000000;\n    font-weight: bold;\n    padding: 10px 35px;\n    margin: 10px 0px;\n    position: absolute;\n    bottom: 5px;\n    left: 0;\n}\n.slidePlayer .titreGarde_3 {\n    text-align: left;\n    font-size: 2vw;\n    color: #008DC8;\n    background: #ffffff;\n    font-weight: bold;\n    padding: 10px 35px;\n    margin: 10px 0px;\n    position: absolute;\n    bottom: 5px;\n    right: 0px;\n}\n.slidePlayer .titrePartie_courante {\n    text-align: left;\n    font-size: 2.5vw;\n    color: #ffffff;\n    font-weight: bold;\n    padding: 5px 0px;\n    margin: 10px 0px;\n    background-color: #008DC8;\n    width: 100%;\n    display: block;\n}\n.slidePlayer .titrePartie_aVenir,\n.slidePlayer .titrePartie_passee {\n    text-align: left;\n    font-size: 2.5vw;\n    color: #666666;\n    padding: 10px 0px;\n    font-weight: bold;\n    margin: 10px 0px;\n    width: 100%;\n    display: block;\n}\n.slidePlayer .titrePartie_courante:before,\n.slidePlayer .titrePartie_aVenir:before,\n.slidePlayer .titrePartie_passee:before {\n    content: \"\";\n    display: inline-block;\n    width: 35px;\n    height: 15px;\n    background-color: #008DC8;\n    margin-right: 15px\n}\n.slidePlayer .titrePage {\n    text-align: left;\n    font-size: 3vw;\n    color: #008DC8;\n    font-weight: bold;\n    padding: 10px 35px;\n    margin: 0px 0px;\n    background-color: #ffffff;\n    display: block;\n}\n.slidePlayer .titreSousPage {\n    text-align: left;\n    font-size: 2.2vw;\n    color: #ffffff;\n    font-weight: bold;\n    padding: 5px 35px;\n    margin: 0px 0px;\n    background-color: #008DC8;\n    width: 60%;\n    display: block;\n}\n.slidePlayer .txtTitreIB {\n    text-align: left;\n    font-size: 2.5vw;\n    color: #666666;\n    padding: 10px 0px;\n    font-weight: bold;\n    margin: 10px 0px;\n    display: block;\n}\n.slidePlayer .txtTitreIB:before {\n    content: \"\";\n    display: inline-block;\n    width: 35px;\n    height: 15px;\n    background-color: #008DC8;\n    margin-right: 15px\n}\n.slidePlayer .txtListe_2 {\n    text-align: left;\n    font-size: 2.2vw;\n    color: #666666;\n    line-height: 1;\n    margin: 10px 35px;\n    display: block;\n}\n.slidePlayer .resTitle {\n    font-size: 2vw;\n    text-align: center;\n    display: block;\n}\nimg {\n    max-width : 95%;\n}\n</style>\n</head>\n\n<body>\n<div class=\"slidePlayer\">\n$SLIDE_CONTENT    </div>\n</body>\n\n</html>";

        // The template holds one $SLIDE_CONTENT placeholder inside the slidePlayer div, which
        // displaySlides replaces with the cue HTML. Most slide text is sized in vw units, so it
        // scales with the WebView width.
        return myPage;
    }

    /** To allow using webview */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

            // Returning false lets the WebView load the requested URL itself.
            return false;
        }

    }

}
