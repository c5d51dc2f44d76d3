/*
 * Checks that ApiResponse gives every field back as a string: status_code 200 becomes "200", and
 * data and meta keep their JSON text.
 */
package com.application.beans;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The response envelope that every backend reply is read through. */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    @Test
    public void readsTheEnvelopeAndKeepsDefaultsForMistypedParts() {
        ApiResponse response = new ApiResponse();
        response.dataSetter(JsonParser.parseString(
                "{\"message\":\"ok\",\"status_code\":200,\"data\":[{\"id\":1}],\"meta\":{\"page\":2}}").getAsJsonObject());
        assertEquals("ok", response.getMessage());
        assertEquals("200", response.getStatus_code());
        assertEquals("[{\"id\":1}]", response.getData());
        assertEquals("{\"page\":2}", response.getMeta());

        ApiResponse mistyped = new ApiResponse();
        // Each part here has the wrong type: a null message reads as "", an object where the data
        // array belongs as "[]", and an array where the meta object belongs as "{}".
        mistyped.dataSetter(JsonParser.parseString("{\"message\":null,\"data\":{\"id\":1},\"meta\":[1]}").getAsJsonObject());
        assertEquals("", mistyped.getMessage());
        assertEquals("[]", mistyped.getData());
        assertEquals("{}", mistyped.getMeta());
    }
}
