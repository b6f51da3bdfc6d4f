package com.ralrino

import android.net.Uri

/** The uri with the query parameter appended. */
fun addUriParameter(uri: Uri, key: String, value: String?): Uri =
    uri.buildUpon().appendQueryParameter(key, value).build()
