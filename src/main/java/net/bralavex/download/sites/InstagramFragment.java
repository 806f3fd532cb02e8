/*
 * Opens the browser at a photo-sharing site's home page and injects a script that goes through
 * every video element. For each one it reads the current source and poster, makes an id from 'i'
 * plus the current time, puts an onClick on the sixth ancestor that calls
 * FBDownloader.processVideo with these, and empties the video's src.
 */
package net.bralavex.download.sites;

public class InstagramFragment extends BrowserFragment {

    @Override
    protected void initScript() {
        // The ancestor depth assumes a fixed page structure; a shallower tree makes the loop fail
        // at the first missing parent.
        injectedScript = "javascript:(function prepareVideos(){"+
                "var video = document.getElementsByTagName(\"video\");"+
                "for(var i=0;i<video.length;i++){"+
                "var currentSrc=video[i].currentSrc;"+
                "var imgsrc=video[i].poster;"+
                "var parent1=video[i].parentNode;"+
                "var parent2=parent1.parentNode;"+
                "var parent3=parent2.parentNode;"+
                "var parent4=parent3.parentNode;"+
                "var parent5=parent4.parentNode;"+
                "var parent6=parent5.parentNode;"+
                "var myDate = new Date();"+
                "var vid='i'+myDate.getTime();"+
                "parent6.setAttribute('onClick', 'FBDownloader.processVideo(\"'+currentSrc+'\",\"'+vid+'\",\"'+imgsrc+'\");');"+
                "video[i].src='';"+
                "}"+
                "})()";
    }

    @Override
    protected void initUrl() {
        url = "https://www.instagram.com/";
    }
}
