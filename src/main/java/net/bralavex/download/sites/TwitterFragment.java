/*
 * Starts on a mobile microblog site and injects a script for every video whose current source
 * lacks '.mp4'. It looks through the video's source children, sets the video's src to each source
 * containing '.mp4', and passes the poster to FBDownloader.processImg, so a video with several
 * such sources ends on the last one.
 */
package net.bralavex.download.sites;

public class TwitterFragment extends BrowserFragment{

    @Override
    protected void initScript() {
        injectedScript = "javascript:(function prepareVideo(){"+
                "var video = document.getElementsByTagName(\"video\");"+
                "for(var i=0;i<video.length;i++){"+
                "var currentSrc=video[i].currentSrc;"+
                "if(currentSrc.indexOf('.mp4') <= -1){"+
                "var els = video[i].getElementsByTagName('source');"+
                "for(var j=0;j<els.length;j++){"+
                "var url=els[j].src;"+
                "if(url.indexOf('.mp4') > -1){"+
                "video[i].src=url;"+
                "FBDownloader.processImg(video[i].poster)"+
                "}"+
                "}"+
                "}"+
                "}"+
                "})()";
    }

    @Override
    protected void initUrl() {
        url = "https://mobile.twitter.com/";
    }
}
