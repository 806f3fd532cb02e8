/*
 * Configures the BrowserFragment base for the mobile Facebook site by filling in its start url and
 * the script it injects into pages.
 */
package net.bralavex.download.sites;

public class FacebookFragment extends BrowserFragment {

    @Override
    protected void initScript() {
        // For each video element, the script sets an onClick that passes three arguments to
        // FBDownloader.processVideo. These are the current or plain src, an id built as 'f' plus
        // the element's index plus the current time in milliseconds, and the poster image. For
        // example, the first video gets an id like 'f0' followed by the milliseconds.
        injectedScript = "javascript:(function prepareVideo(){"+
                "var video = document.getElementsByTagName(\"video\");"+
                "for(var i=0;i<video.length;i++){"+
                "var currentSrc=video[i].currentSrc||video[i].src;"+
                "var imgsrc=video[i].poster;"+
                "var myDate = new Date();"+
                "var vid='f'+i+myDate.getTime();"+
                "video[i].setAttribute('onClick', 'FBDownloader.processVideo(\"'+currentSrc+'\",\"'+vid+'\",\"'+imgsrc+'\");');"+
                "}"+
                "})()";
    }

    @Override
    protected void initUrl() {
        url = "https://m.facebook.com/";
    }
}
