/*
 * Runs in the background to fetch the app's resource info, store its resourcesSize on the
 * PreviewerApp and then report to a ResourcesSizeCallback. The string result is passed on as
 * errorMessage: "ok" after a completed request, or null if the task was cancelled.
 */
package com.branelor.previewer.download

import androidx.fragment.app.Fragment
import com.branelor.App
import com.branelor.api.ApiClient
import com.branelor.api.ApiTask
import com.branelor.api.HttpResponseException
import com.branelor.api.SCApiException
import com.branelor.previewer.PreviewerApp
import org.json.JSONException
import java.io.IOException

class ResourcesSizeTask constructor(
    private val app: PreviewerApp, private var callback: ResourcesSizeCallback?, fragment: Fragment?
) : ApiTask<Void, Void, String>(fragment) {

    override fun onPostExecute(errorMessage: String?) {
        callback?.onResourcesSizeResult(errorMessage)
    }

    override fun onCancelled(errorMessage: String?) {
        super.onCancelled(errorMessage)
        // Clearing the callback keeps this task from making any later onResourcesSizeResult call.
        callback = null
    }

    @Throws(HttpResponseException::class, SCApiException::class, IOException::class, JSONException::class)
    override fun performRequest(vararg params: Void?): String? {
        val obj = ApiClient.getInstance().getAppResourcesInfo(App.apiUser, app.getAppId())
        app.setResourcesSize(obj.getLong("resourcesSize"))
        // The size is stored before this check, so cancelling only changes the returned value to
        // null.
        if (isCancelled) {
            return null
        }
        return "ok"
    }

}
