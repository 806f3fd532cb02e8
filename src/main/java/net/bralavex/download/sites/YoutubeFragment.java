/*
 * Starts on the mobile video site with no injected script; the download button comes from the page
 * client's check for watch URLs.
 */
package net.bralavex.download.sites;

public class YoutubeFragment extends BrowserFragment {

    @Override
    protected void initScript() {
        injectedScript = "";
    }

    @Override
    protected void initUrl() {
        url = "https://m.youtube.com/";
    }
}
