/*
 * Maps a Volley error object to a user-facing string resource. getMessage tests the error against
 * categories in a fixed order: timeout, then server or auth failure, then no connection, then any
 * other network error. Anything else, including an object that is not a Volley error, gets the
 * generic error text.
 */
package cn.calrilia.check.http;

import android.content.Context;

import cn.calrilia.check.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorHelper {
    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNoConnectionError(error)) {
            return context.getResources().getString(R.string.connect_server_fail);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.no_internet);
        }
        return context.getResources().getString(R.string.generic_error);
    }



    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }
    private static boolean isNoConnectionError(Object error) {
        return (error instanceof NoConnectionError);
    }
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }
    private static String handleServerError(Object err, Context context) {
    	// The cast holds because only ServerError or AuthFailureError objects reach this method.
    	VolleyError error = (VolleyError)err;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // A 404, 422 or 401 status falls through to the generic error text, while any other
            // status, such as 500, gives the server-down text; a missing response also gives the
            // generic text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    break;
                default:
                    return context.getResources().getString(R.string.generic_server_down);
            }

        }
        return context.getResources().getString(R.string.generic_error);
    }
}
