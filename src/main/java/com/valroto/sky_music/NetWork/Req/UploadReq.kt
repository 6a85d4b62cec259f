package com.valroto.sky_music.NetWork.Req

import java.io.File

/**
 * Single file upload: the file and its type (e.g. "avatar"). smallFile is sent only when set.
 */
class UploadReq(
    var file: File,
    var type: String
) {
    var smallFile: File? = null
}
