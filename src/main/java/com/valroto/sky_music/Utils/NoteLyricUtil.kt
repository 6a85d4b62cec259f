package com.valroto.sky_music.Utils

object NoteLyricUtil {
    fun getLyric(str: String): String {
        return getShowLyric(str).replace("\t", "")
    }

    /**
     * Lyric is the text after the last '^'. Without '^' it is the text after the last newline, or
     * the whole string if there is none. For example, "C1 A6^la" gives "la".
     */
    fun getShowLyric(str: String): String {
        if (str.isEmpty()) {
            return ""
        } else {
            if (str.lastIndexOf("^") == -1) {
                var s = str
                if (str.lastIndexOf("\n") != -1) {
                    s = str.substring(str.lastIndexOf("\n") + 1, str.length)
                }
                return s
            } else {
                val s = str.substring(str.lastIndexOf("^") + 1, str.length)
                return s
            }
        }
    }

    fun getNote(str: String): String {
        return getShowNote(str).replace("\t", "")
    }

    /**
     * The counterpart of getShowLyric: the text before the last '^', else before the last newline,
     * else "". For example, "C1 A6^la" gives "C1 A6".
     */
    fun getShowNote(str: String): String {
        if (str.isEmpty()) {
            return ""
        } else {
            if (str.lastIndexOf("^") == -1) {
                var s = ""
                if (str.lastIndexOf("\n") != -1) {
                    s = str.substring(0, str.lastIndexOf("\n"))
                }
                return s
            } else {
                val s = str.substring(0, str.lastIndexOf("^"))
                return s
            }
        }
    }

    fun switchFormat2(note: String): String {
        // The '*' keeps a replaced value from being matched again, so A7 becomes B*2 rather than
        // B2, then B*4, then C*1. The stars are stripped at the end.
        return note.replace("A6", "B*1").replace("A7", "B*2").replace("B1", "B*3")
            .replace("B2", "B*4").replace("B3", "B*5").replace("B4", "C*1").replace("B5", "C*2")
            .replace("B6", "C*3").replace("B7", "C*4").replace("C1", "C*5").replace("*", "")
    }

}
