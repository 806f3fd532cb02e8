/*
 * Opens a fixed mobile page with no injected script, since the page client skips an empty
 * injectedScript.
 */
package net.bralavex.download.sites;

public class KukujuFragment extends BrowserFragment {

    @Override
    protected void initScript() {
        injectedScript = "";
    }

    @Override
    protected void initUrl() {
        url = "http://zx.kukuju.com/wap/view/";
    }
}
