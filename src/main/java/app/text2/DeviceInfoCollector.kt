/*
 * Builds the JSON description of the device, app and user that serializeAsync returns. Each call
 * reads fresh from Build, the window manager, the package manager, permission checks and the
 * telephony service. gaid and adIdOptedOut start empty and are filled by fetchGaid, so a call made
 * before that fetch finishes reports android_id instead of gaid. Both are volatile so that a write
 * by fetchGaid is seen by a later serializeAsync running on another thread.
 */
package app.text2

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.ads.core.AdIdProvider
import app.ads.core.GoogleAdIdProvider
import app.ads.core.Identifiable
import app.ads.core.getRequestedPermissions
import app.core.MediationInfo
import com.draratix.android.BuildConfig
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("HardwareIds")
class DeviceInfoCollector(
    private val context: Context,
    private val distributorID: String,
    private val userID: String,
    val gaidController: AdIdProvider = GoogleAdIdProvider.instance,
    private val connectionInfo: Identifiable,
    private val mediation: MediationInfo = MediationInfo()
) : DeviceInfoSource {

    // These will be filled after fetching the gaid
    @Volatile
    var gaid: String? = null

    /**
     * This is the limit-ad-tracking flag of the last advertising id found, and it is serialized
     * only together with gaid.
     */
    @Volatile
    var adIdOptedOut: Boolean = false
    /**
     * Read once at construction, with a null from Settings turned into an empty string; it is sent
     * only when no gaid is known.
     */
    private var androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: ""
    /**
     * Stays null until set from outside, and while it is null mobile_js_version is left out.
     */
    var jsVersion: Int? = null

    override suspend fun serializeAsync(): JSONObject {
        val add = JSONObject()
        add.put("distributor_id", distributorID)
        add.put("uid", userID)
        add.put("msdkv", BuildConfig.DRARATIX_BUILD_NUMBER)
        add.put("sdk_version", BuildConfig.DRARATIX_VERSION)
        add.put("device_os_version", Build.VERSION.RELEASE)
        add.put("device_type", "android")
        add.put("device_model", Build.MODEL)
        add.put("device_fingerprint", Build.FINGERPRINT)
        add.put("device_manufacturer", Build.MANUFACTURER)
        add.put("device_brand", Build.BRAND)
        add.put("device", Build.DEVICE)
        add.put("device_product", Build.PRODUCT)

        val displaySize: Pair<Int, Int>
        val density: Float = context.resources.displayMetrics.density

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API 30 the size is the window bounds minus the system bar insets, counted even
        // while the bars are hidden. For example, bounds of 1080x2400 with a 63 px top bar and a
        // 126 px bottom bar give 1080x2211. Older devices use the default display's metrics with
        // nothing subtracted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val insetsWidth = windowMetrics.getBounds().width() - windowInsets.left - windowInsets.right
            val insetsHeight = windowMetrics.getBounds().height() - windowInsets.top - windowInsets.bottom
            displaySize = Pair(insetsWidth, insetsHeight)
        } else {
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            displaySize = Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }

        add.put("device_width", displaySize.first)
        add.put("device_height", displaySize.second)
        add.put("pxratio", density)
        add.put("connection_type", connectionInfo.getValue())
        add.put("bundle_id", context.packageName)
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        add.put("bundle_version", info.versionName)

        // NetworkSecurityPolicy exists only from API 23, so below that cleartext is reported as
        // permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            add.put("cleartext_traffic_permitted", NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted)
        } else {
            add.put("cleartext_traffic_permitted", true)
        }
        // A missing package drops only target_sdk_version; the rest of the object is still built.
        try {
            val ai = context.packageManager.getApplicationInfo(context.packageName, 0)
            add.put("target_sdk_version", ai.targetSdkVersion)
        } catch (e: PackageManager.NameNotFoundException) {
            // Ignored
        }
        // notify whether the permissions exist in the Manifest
        try {
            // permissions lists what the manifest requests, while user_permissions maps each
            // PermissionType key to GRANTED or DENIED from a runtime check. A
            // NameNotFoundException while reading the manifest leaves both keys out and is only
            // logged.
            val permissions = context.getRequestedPermissions()
            add.put("permissions", JSONArray(permissions))
            val permissionsJson = JSONObject()
            PermissionType.values().forEach { type ->
                val isGranted = if (ContextCompat.checkSelfPermission(context, type.permission) == PackageManager.PERMISSION_GRANTED) {
                    PermissionStatus.GRANTED
                } else {
                    PermissionStatus.DENIED
                }
                permissionsJson.put(type.key, isGranted.value)
            }
            add.put("user_permissions", permissionsJson)
        } catch (e: PackageManager.NameNotFoundException) {
            DraraTixLog.d("Unable to get list of permissions from Android Manifest")
        }

        // With a gaid, persistent_id repeats it. Without one, android_id is sent, and put with a
        // null value removes persistent_id, so that key is absent.
        gaid?.let { existingGaid ->
            add.put("gaid", existingGaid)
            add.put("ad_id_opted_out", adIdOptedOut)
            add.put("persistent_id", existingGaid)
        } ?: run {
            add.put("android_id", androidId)
            add.put("persistent_id", null)
        }

        // The mediation and Unity values the publisher set, where set
        add.putOpt("mediator_name", mediation.mediatorName)
        // putOpt skips null values, so an unset mediation field adds no key.
        add.putOpt("mediator_sdk_version", mediation.mediatorSdkVersion)
        add.putOpt("adapter_version", mediation.adapterVersion)
        add.putOpt("unity_version", mediation.unityVersion)

        // Add these values if they exist
        jsVersion?.let {
            add.put("mobile_js_version", it)
        }

        // Carrier data is only added when the SIM is ready
        val telephonyManager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName
            val networkOperator = telephonyManager.networkOperator
            var mcc: String? = null
            var mnc: String? = null
            // The operator string is split after its third character into country and network
            // code, so 310260 gives mcc 310 and mnc 260. An empty operator leaves both null, and
            // put drops null values, so the carrier object then holds only carrier_name.
            if (!TextUtils.isEmpty(networkOperator)) {
                mcc = networkOperator.substring(0, 3)
                mnc = networkOperator.substring(3)
            }
            val carrierDataObj = JSONObject()
            carrierDataObj.put("carrier_name", carrierName)
            carrierDataObj.put("mobile_country_code", mcc)
            carrierDataObj.put("mobile_network_code", mnc)

            add.put(
                "carrier_data",
                carrierDataObj
            )
        }

        return add
    }
}
