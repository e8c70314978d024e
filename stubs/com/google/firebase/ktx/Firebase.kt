// Stand-in for the Firebase KTX entry point (com.google.firebase:firebase-common-ktx): the receiver of
// extensions such as Firebase.auth.
package com.google.firebase.ktx

object Firebase
