/*
 * Defines the callback that receives a record of each HTTP call, together with the plain data
 * holders passed to it. General carries the method, URL, protocol, status and elapsed time;
 * Request and Response carry header text, content type and length. Response also holds request and
 * response times.
 */
package me.lanvitia.lib.network;

public interface Tracker {

     /**
      * errorMessage (the failure's message, null when the call got a response) is passed to every
      * tracker next to the request and response snapshots for one call.
      */
     void track(General general, Request request, Response response, String errorMessage);

    /**
     * Summary of one call; statusCode and tookTime are plain values set once by the constructor.
     */
    class General {
        public String method;
        public String url;
        public String protocol;
        public int statusCode;
        public long tookTime;

        public General(String method, String url, String protocol, int statusCode, long tookTime) {
            this.method = method;
            this.url = url;
            this.protocol = protocol;
            this.statusCode = statusCode;
            this.tookTime = tookTime;
        }
    }

    /**
     * The constructor does not take parameters, so that field stays null unless assigned
     * afterwards.
     */
    class Request {
        public String headers;
        public String parameters;
        public String contentType;
        public long contentLength;

        public Request(String headers, String contentType, long contentLength) {
            this.headers = headers;
            this.contentType = contentType;
            this.contentLength = contentLength;
        }
    }

    /**
     * The constructor order (length, type, headers) differs from Request's, so callers must match
     * arguments by position carefully.
     */
    class Response {
        public String headers;
        public String contentType;
        public long contentLength;
        public long requestTime;
        public long responseTime;

        public Response(long contentLength, String contentType, String headers, long requestTime, long responseTime) {
            this.contentLength = contentLength;
            this.contentType = contentType;
            this.headers = headers;
            this.requestTime = requestTime;
            this.responseTime = responseTime;
        }
    }

}
