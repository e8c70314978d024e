/*
 * Converts a JSON object to a LoginRemoteExpression and back with Moshi. fromJson matches each key
 * against the options table and decodes its value with the String, Int or policy-list adapter. It
 * then clears that field's bit in one of two int masks, and skips unknown keys. When all 34 fields
 * were seen it calls the primary constructor. Otherwise it looks up the synthetic defaults
 * constructor, caches it in constructorRef and passes it the masks, so unseen fields take their
 * declared defaults. toJson writes every field back under the same names, in the same order.
 */
package com.fenreto.feature.login.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each instance is built from a Moshi instance. It keeps its three child adapters and the cached
 * constructor for every later encode and decode of this type.
 */
class LoginRemoteExpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginRemoteExpression>() {
    @Volatile
    var constructorRef: Constructor<LoginRemoteExpression>? = null

    /**
     * Each name's position is the index selectName returns, and it must match both the when branch
     * and the mask bit for that field in fromJson. A new field has to be appended here and given a
     * branch, a bit, a parameter type in the constructor lookup and an argument in newInstance,
     * all in the same position.
     */
    val options: JsonReader.Options =
        JsonReader.Options.of("bg_color", "top_image", "mid_image_new",
            "mid_image_ab_test_new", "login_text", "login_text_phone",
            "contact_us_text", "toast_text", "policy_array", "phone_bind_title",
            "phone_bind_desc", "phone_login_title", "phone_login_num_hint",
            "phone_login_num_change", "phone_login_num_error_1",
            "phone_login_num_error_2", "phone_login_num_error_3",
            "phone_login_num_error_4", "phone_login_ver_hint",
            "phone_login_ver_send_1", "phone_login_ver_send_2",
            "phone_login_ver_send_3", "phone_login_ver_error", "phone_login_yes",
            "phone_login_no", "phone_login_ok", "phone_login_ver_send_success",
            "phone_login_confirm", "phone_login_confirm1", "phone_login_confirm2",
            "phone_login_confirm_tip", "phone_login_confirm_tip_auto",
            "phone_login_confirm_tip_login_auto", "google_login_error")

    /**
     * One adapter serves all 32 String fields for both reading and writing. The field name passed
     * along is only the first field that uses it.
     */
    val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "bg_color")

    /**
     * This adapter is requested for the boxed Integer type, so the value it yields can be null.
     * That value also fits the Integer parameter slot looked up for the defaults constructor.
     */
    val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "mid_image_ab_test_new")

    /**
     * The List is built as a parameterized type, so Moshi decodes and encodes each element with
     * the adapter it resolves for PolicyTextExpression.
     */
    val policyArrayAdapter: JsonAdapter<List<PolicyTextExpression>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            PolicyTextExpression::class.java), emptySet(), "policy_array")

    /**
     * The reader must be positioned at the start of a JSON object, or beginObject throws. Any
     * exception from a child adapter propagates out, and no partial object is returned.
     */
    override fun fromJson(reader: JsonReader): LoginRemoteExpression {
        reader.beginObject()
        // A field's bit is cleared once it was read; bits still set select the constructor default
        var mask0 = -1
        // mask1 holds the bits for fields 32 and 33, which no longer fit in mask0's 32 bits. Its
        // other 30 bits are never cleared and stay set.
        var mask1 = -1
        // Each local starts at null and changes only if its key appears. A key with an explicit
        // JSON null still clears its bit, so that field ends up null rather than taking its
        // constructor default.
        var bgColor: String? = null
        var topImage: String? = null
        var midImageNew: String? = null
        var midImageAbTestNew: Int? = null
        var loginText: String? = null
        var loginTextPhone: String? = null
        var contactUsText: String? = null
        var toastText: String? = null
        var policyArray: List<PolicyTextExpression>? = null
        var phoneBindTitle: String? = null
        var phoneBindDesc: String? = null
        var phoneLoginTitle: String? = null
        var phoneLoginNumHint: String? = null
        var phoneLoginNumChange: String? = null
        var phoneLoginNumError1: String? = null
        var phoneLoginNumError2: String? = null
        var phoneLoginNumError3: String? = null
        var phoneLoginNumError4: String? = null
        var phoneLoginVerHint: String? = null
        var phoneLoginVerSend1: String? = null
        var phoneLoginVerSend2: String? = null
        var phoneLoginVerSend3: String? = null
        var phoneLoginVerError: String? = null
        var phoneLoginYes: String? = null
        var phoneLoginNo: String? = null
        var phoneLoginOk: String? = null
        var phoneLoginVerSendSuccess: String? = null
        var phoneLoginConfirm: String? = null
        var phoneLoginConfirm1: String? = null
        var phoneLoginConfirm2: String? = null
        var phoneLoginConfirmTip: String? = null
        var phoneLoginConfirmTipAuto: String? = null
        var phoneLoginConfirmTipLoginAuto: String? = null
        var googleLoginError: String? = null
        // Key order in the input does not matter. If a key is repeated, the later value overwrites
        // the earlier one and its bit simply stays cleared.
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the key is not listed
            // there.
            when (reader.selectName(options)) {
                0 -> {
                    bgColor = stringAdapter.fromJson(reader)
                    // Example: if only bg_color has been read, mask0 is -1 and not 1, which is -2,
                    // with just bit 0 cleared.
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    topImage = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    midImageNew = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // This is the only numeric field. A value that is not a whole number, such as
                    // 1.5, makes the Int adapter fail the whole decode.
                    midImageAbTestNew = integerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    loginText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    loginTextPhone = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    contactUsText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    toastText = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    // A JSON null here leaves policyArray null. An array is decoded element by
                    // element through the nested adapter.
                    policyArray = policyArrayAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    phoneBindTitle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    phoneBindDesc = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    phoneLoginTitle = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    phoneLoginNumHint = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    phoneLoginNumChange = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                    phoneLoginNumError1 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    phoneLoginNumError2 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    phoneLoginNumError3 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    phoneLoginNumError4 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    phoneLoginVerHint = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    phoneLoginVerSend1 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                20 -> {
                    phoneLoginVerSend2 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }
                21 -> {
                    phoneLoginVerSend3 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                22 -> {
                    phoneLoginVerError = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 22).inv()
                }
                23 -> {
                    phoneLoginYes = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 23).inv()
                }
                24 -> {
                    phoneLoginNo = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 24).inv()
                }
                25 -> {
                    phoneLoginOk = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 25).inv()
                }
                26 -> {
                    phoneLoginVerSendSuccess = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 26).inv()
                }
                27 -> {
                    phoneLoginConfirm = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 27).inv()
                }
                28 -> {
                    phoneLoginConfirm1 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 28).inv()
                }
                29 -> {
                    phoneLoginConfirm2 = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 29).inv()
                }
                30 -> {
                    phoneLoginConfirmTip = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 30).inv()
                }
                31 -> {
                    phoneLoginConfirmTipAuto = stringAdapter.fromJson(reader)
                    // 1 shl 31 is Int.MIN_VALUE, and its inverse 0x7FFFFFFF clears the sign bit.
                    // Once all 32 fields in this mask are read, mask0 is therefore exactly 0.
                    mask0 = mask0 and (1 shl 31).inv()
                }
                32 -> {
                    phoneLoginConfirmTipLoginAuto = stringAdapter.fromJson(reader)
                    // The bit index restarts at 0 in mask1. Field 32 maps to bit 0 and field 33 to
                    // bit 1.
                    mask1 = mask1 and (1 shl 0).inv()
                }
                33 -> {
                    googleLoginError = stringAdapter.fromJson(reader)
                    mask1 = mask1 and (1 shl 1).inv()
                }
                -1 -> {
                    // An unknown key is dropped by consuming its name first and then its whole
                    // value, including any nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // This consumes the closing brace, so the caller's reader is left positioned just after
        // this object.
        reader.endObject()
        // Both tests together mean every field was seen. mask0 == 0 has all 32 bits cleared, and
        // mask1 == -4 is -1 with bits 0 and 1 cleared. Example: an input missing only
        // google_login_error leaves mask1 at -2, and one missing only
        // phone_login_confirm_tip_login_auto leaves it at -3. Either way the else branch runs.
        if (mask0 == 0 && mask1 == -4) {
            return LoginRemoteExpression(
                bgColor = bgColor,
                topImage = topImage,
                midImageNew = midImageNew,
                midImageAbTestNew = midImageAbTestNew,
                loginText = loginText,
                loginTextPhone = loginTextPhone,
                contactUsText = contactUsText,
                toastText = toastText,
                policyArray = policyArray,
                phoneBindTitle = phoneBindTitle,
                phoneBindDesc = phoneBindDesc,
                phoneLoginTitle = phoneLoginTitle,
                phoneLoginNumHint = phoneLoginNumHint,
                phoneLoginNumChange = phoneLoginNumChange,
                phoneLoginNumError1 = phoneLoginNumError1,
                phoneLoginNumError2 = phoneLoginNumError2,
                phoneLoginNumError3 = phoneLoginNumError3,
                phoneLoginNumError4 = phoneLoginNumError4,
                phoneLoginVerHint = phoneLoginVerHint,
                phoneLoginVerSend1 = phoneLoginVerSend1,
                phoneLoginVerSend2 = phoneLoginVerSend2,
                phoneLoginVerSend3 = phoneLoginVerSend3,
                phoneLoginVerError = phoneLoginVerError,
                phoneLoginYes = phoneLoginYes,
                phoneLoginNo = phoneLoginNo,
                phoneLoginOk = phoneLoginOk,
                phoneLoginVerSendSuccess = phoneLoginVerSendSuccess,
                phoneLoginConfirm = phoneLoginConfirm,
                phoneLoginConfirm1 = phoneLoginConfirm1,
                phoneLoginConfirm2 = phoneLoginConfirm2,
                phoneLoginConfirmTip = phoneLoginConfirmTip,
                phoneLoginConfirmTipAuto = phoneLoginConfirmTipAuto,
                phoneLoginConfirmTipLoginAuto = phoneLoginConfirmTipLoginAuto,
                googleLoginError = googleLoginError
            )
        } else {
            // Missing fields: use the synthetic constructor that applies defaults by mask
            val localConstructor: Constructor<LoginRemoteExpression> = this.constructorRef
                ?: LoginRemoteExpression::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The types looked up above must list the 34 field types in declared order, then two
            // primitive ints for the masks and the marker class. If they don't match,
            // getDeclaredConstructor throws NoSuchMethodException. Arguments here follow the same
            // order, ending with mask0, mask1 and null for the marker slot. Reflection wraps any
            // exception thrown inside the constructor in an InvocationTargetException.
            return localConstructor.newInstance(
                bgColor,
                topImage,
                midImageNew,
                midImageAbTestNew,
                loginText,
                loginTextPhone,
                contactUsText,
                toastText,
                policyArray,
                phoneBindTitle,
                phoneBindDesc,
                phoneLoginTitle,
                phoneLoginNumHint,
                phoneLoginNumChange,
                phoneLoginNumError1,
                phoneLoginNumError2,
                phoneLoginNumError3,
                phoneLoginNumError4,
                phoneLoginVerHint,
                phoneLoginVerSend1,
                phoneLoginVerSend2,
                phoneLoginVerSend3,
                phoneLoginVerError,
                phoneLoginYes,
                phoneLoginNo,
                phoneLoginOk,
                phoneLoginVerSendSuccess,
                phoneLoginConfirm,
                phoneLoginConfirm1,
                phoneLoginConfirm2,
                phoneLoginConfirmTip,
                phoneLoginConfirmTipAuto,
                phoneLoginConfirmTipLoginAuto,
                googleLoginError,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * A null value throws here instead of being written as JSON null. Wrapping this adapter with
     * nullSafe() handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value: LoginRemoteExpression?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values."
                    )
        }
        // All 34 names are written in options order, null values included. Whether the null
        // entries actually appear in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("bg_color")
        stringAdapter.toJson(writer, value.bgColor)
        writer.name("top_image")
        stringAdapter.toJson(writer, value.topImage)
        writer.name("mid_image_new")
        stringAdapter.toJson(writer, value.midImageNew)
        writer.name("mid_image_ab_test_new")
        integerAdapter.toJson(writer, value.midImageAbTestNew)
        writer.name("login_text")
        stringAdapter.toJson(writer, value.loginText)
        writer.name("login_text_phone")
        stringAdapter.toJson(writer, value.loginTextPhone)
        writer.name("contact_us_text")
        stringAdapter.toJson(writer, value.contactUsText)
        writer.name("toast_text")
        stringAdapter.toJson(writer, value.toastText)
        writer.name("policy_array")
        policyArrayAdapter.toJson(writer, value.policyArray)
        writer.name("phone_bind_title")
        stringAdapter.toJson(writer, value.phoneBindTitle)
        writer.name("phone_bind_desc")
        stringAdapter.toJson(writer, value.phoneBindDesc)
        writer.name("phone_login_title")
        stringAdapter.toJson(writer, value.phoneLoginTitle)
        writer.name("phone_login_num_hint")
        stringAdapter.toJson(writer, value.phoneLoginNumHint)
        writer.name("phone_login_num_change")
        stringAdapter.toJson(writer, value.phoneLoginNumChange)
        writer.name("phone_login_num_error_1")
        stringAdapter.toJson(writer, value.phoneLoginNumError1)
        writer.name("phone_login_num_error_2")
        stringAdapter.toJson(writer, value.phoneLoginNumError2)
        writer.name("phone_login_num_error_3")
        stringAdapter.toJson(writer, value.phoneLoginNumError3)
        writer.name("phone_login_num_error_4")
        stringAdapter.toJson(writer, value.phoneLoginNumError4)
        writer.name("phone_login_ver_hint")
        stringAdapter.toJson(writer, value.phoneLoginVerHint)
        writer.name("phone_login_ver_send_1")
        stringAdapter.toJson(writer, value.phoneLoginVerSend1)
        writer.name("phone_login_ver_send_2")
        stringAdapter.toJson(writer, value.phoneLoginVerSend2)
        writer.name("phone_login_ver_send_3")
        stringAdapter.toJson(writer, value.phoneLoginVerSend3)
        writer.name("phone_login_ver_error")
        stringAdapter.toJson(writer, value.phoneLoginVerError)
        writer.name("phone_login_yes")
        stringAdapter.toJson(writer, value.phoneLoginYes)
        writer.name("phone_login_no")
        stringAdapter.toJson(writer, value.phoneLoginNo)
        writer.name("phone_login_ok")
        stringAdapter.toJson(writer, value.phoneLoginOk)
        writer.name("phone_login_ver_send_success")
        stringAdapter.toJson(writer, value.phoneLoginVerSendSuccess)
        writer.name("phone_login_confirm")
        stringAdapter.toJson(writer, value.phoneLoginConfirm)
        writer.name("phone_login_confirm1")
        stringAdapter.toJson(writer, value.phoneLoginConfirm1)
        writer.name("phone_login_confirm2")
        stringAdapter.toJson(writer, value.phoneLoginConfirm2)
        writer.name("phone_login_confirm_tip")
        stringAdapter.toJson(writer, value.phoneLoginConfirmTip)
        writer.name("phone_login_confirm_tip_auto")
        stringAdapter.toJson(writer, value.phoneLoginConfirmTipAuto)
        writer.name("phone_login_confirm_tip_login_auto")
        stringAdapter.toJson(writer, value.phoneLoginConfirmTipLoginAuto)
        writer.name("google_login_error")
        stringAdapter.toJson(writer, value.googleLoginError)
        writer.endObject()
    }

    /**
     * The adapter prints under this text, which embeds the target type's name as a constant
     * string.
     */
    override fun toString(): String =
        "GeneratedJsonAdapter(${"LoginRemoteExpression"})"
}
