// Stand-in for Realtime Database's @Exclude (not served here): marks a property the Database's
// mapping leaves out. The Firestore stand-in, like Firestore, does not read it.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
