/*
 * Static helpers that open outside screens through intents and turn server-relative paths into
 * full URLs against BasicModule.DO_MAIN.
 */
package com.valroto.sky_music.Utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.valroto.sky_music.NetWork.BasicModule

class CommonUtils {
    companion object {
        fun joinQQGroup(context: Context, key: String): Boolean {
            val intent = Intent()
            intent.data =
                    Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key")
            // startActivity throws when no installed app handles the custom scheme, so any
            // exception becomes a toast and a false result instead of a crash.
            return try {
                context.startActivity(intent)
                true
                // 未安装手Q或安装的版本不支持
            } catch (e: Exception) {
                Toast.makeText(context, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show()
                false
            }
        }

        fun scanWb(context: Context) {
            val intent = Intent()
            intent.data = Uri.parse("https://weibo.com/u/1234567890")
            intent.action = Intent.ACTION_VIEW
            context.startActivity(intent)
        }

        fun getRealUrl(url: String?): String {
            return if (url == null) {
                ""
            } else {
                // A null url gives "" and a path already starting with http is kept; otherwise the
                // domain is prefixed, so "/a.png" becomes DO_MAIN + "/a.png".
                if (url.startsWith("http")) url else BasicModule.DO_MAIN + url
            }
        }
    }
}
