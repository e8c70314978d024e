package app.event

/**
 * All three fields are required and non-null, and all count towards equality.
 */
data class UploadShareByWebEvent(val mProductId: String, val mUserWhatsApp: String, val mUserDesc: String)
