// okhttp3 MultipartBody / RequestBody / MediaType under their obfuscated names.
package unnamed

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

typealias l22 = RequestBody

/** MultipartBody: `z41.a()` is its Builder, `z41.j` the form type; [body] is what gets posted. */
class z41(val body: MultipartBody) {
    class a {
        private val builder = MultipartBody.Builder()

        fun f(type: MediaType) = apply { builder.setType(type) }

        fun a(name: String, value: String?) = apply { builder.addFormDataPart(name, value) }

        fun b(name: String, fileName: String, body: l22) = apply { builder.addFormDataPart(name, fileName, body) }

        fun e() = z41(builder.build())
    }

    companion object {
        @JvmField
        val j: MediaType = MultipartBody.FORM
    }
}

object MediaTypeUtil {
    fun parse(s: String): MediaType? = MediaType.parse(s)
}
