/*
 * Trims strings at their first dot and checks whether the device has a usable network. On Android
 * M and above it uses network capabilities; below that it uses the older NetworkInfo API.
 */
package setup.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Returns the whole string when it has no dot; for example "en.voice" gives "en".
 */
fun substringBeforeDot(string: String) = string.substringBefore(".")

fun substringBeforeDotEach(voiceEngineUrls: List<String>) = voiceEngineUrls.map { substringBeforeDot(it) }

fun Context?.isNetworkConnected() : Boolean{
    val connectivityManager = this?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork ?: return false
        // Only Wi-Fi, cellular and Ethernet transports count as connected; any other transport
        // alone gives false.
        val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }
    //If the level is below M
    else {
        return when {
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnectedOrConnecting -> true
            else -> false
        }
    }

}
