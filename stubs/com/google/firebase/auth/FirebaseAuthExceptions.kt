/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry
 * doesn't serve: the errors the in-process sign-in service (FirebaseAuth.kt) fails with, each with
 * its error code. They extend the served com.google.firebase.FirebaseException. Written from the
 * app's callers.
 */
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/** A sign-in service error; [errorCode] names it (e.g. "ERROR_WRONG_PASSWORD"). */
open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

/** A malformed e-mail or phone number, a wrong password or a wrong verification code. */
open class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)

/** No account for the e-mail given. */
class FirebaseAuthInvalidUserException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** The e-mail already belongs to another account. */
class FirebaseAuthUserCollisionException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)

/** A password shorter than the service accepts; [reason] says why. */
class FirebaseAuthWeakPasswordException(errorCode: String, message: String, val reason: String?) :
    FirebaseAuthInvalidCredentialsException(errorCode, message)
