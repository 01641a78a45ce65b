// Stand-in for com.github.kiulian's response.
package com.github.kiulian.downloader.downloader.response;

public class Response<T> {

    private final T data;
    private final Exception error;

    public Response(T data, Exception error) {
        this.data = data;
        this.error = error;
    }

    /** Throws the load's failure, as the library does. */
    public T data() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return data;
    }
}
