/*
 * A callback contract that receives a remote call's response text as a string.
 */
package com.cylalio.takemything.libs;

public interface GetJSONListener {
        public void onRemoteCallComplete(String jsonFromNet);
}
