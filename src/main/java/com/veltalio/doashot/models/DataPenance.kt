/*
 * Holds nullable strings named by language code, plus nickname, lang and static, and may link to a
 * following DataPenance.
 */
package com.veltalio.doashot.models

data class DataPenance(
    var de: String? = "",
    var en: String? = "",
    var es: String? = "",
    var fr: String? = "",
    var it: String? = "",
    var ru: String? = "",
    var nickname: String? = "",
    var lang: String? = "",
    var static: String? = "",
    var nextPenance: DataPenance? = null,
)
