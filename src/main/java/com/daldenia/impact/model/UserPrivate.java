/*
 * Holds a user id, birth date and email in private fields, with no constructor parameters, getters
 * or setters.
 */
package com.daldenia.impact.model;

import java.util.Date;

public class UserPrivate {

    private String uid;
    private Date dateOfBirthday;
    private String email;
}
