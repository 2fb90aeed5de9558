package cn.com.cyvonex.nymph;

import me.lanvitia.lib.network.Tracker;

/**
 * Writes one log line per HTTP call: method, url, status, time taken and, for a failure, the error.
 */
public class NetworkTracker implements Tracker {

    @Override
    public void track(General general, Request request, Response response, String errorMessage) {
        String line = general.method + " " + general.url + " " + general.statusCode + " " + general.tookTime + "ms";
        // A null response marks a failure; a null errorMessage is logged as the text "null".
        if (response == null) {
            Nymph.e("network", line + " " + errorMessage);
        } else {
            Nymph.i("network", line + " " + response.contentLength + "B");
        }
    }
}
