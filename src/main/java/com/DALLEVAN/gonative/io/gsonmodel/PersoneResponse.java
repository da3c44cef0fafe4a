/*
 * Gives a list of PersoneModel its own type; the second constructor copies any such collection.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import java.util.ArrayList;
import java.util.Collection;

public class PersoneResponse extends ArrayList<PersoneModel> {

    public PersoneResponse() {
        super();
    }

    public PersoneResponse(Collection<? extends PersoneModel> collection) {
        super(collection);
    }
}
