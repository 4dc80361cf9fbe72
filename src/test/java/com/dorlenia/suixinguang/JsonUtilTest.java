/*
 * Checks JsonUtil's typed getters on a single object. A missing key, or a value that cannot be
 * converted, yields the type's default: an empty string, 0, false or 0.0. Text that does convert
 * is returned as the converted value.
 */
package com.dorlenia.suixinguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlenia.suixinguang.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class JsonUtilTest {

    @Test
    public void missingOrMistypedKeysGiveTheDefaults() throws Exception {
        JSONObject jo = new JSONObject("{\"name\":\"店\",\"count\":\"12\",\"flag\":\"yes\",\"on\":\"true\",\"price\":\"x\"}");
        assertEquals("", JsonUtil.getString(jo, "missing"));
        assertEquals(0, JsonUtil.getInt(jo, "missing"));
        assertFalse(JsonUtil.getBoolean(jo, "missing"));
        assertEquals(0.0, JsonUtil.getDouble(jo, "missing"), 0);
        // name holds non-numeric text, flag holds a word that is not a boolean, and price holds a
        // letter. Each one gives the default instead of throwing.
        assertEquals(0, JsonUtil.getInt(jo, "name"));
        assertFalse(JsonUtil.getBoolean(jo, "flag"));
        assertEquals(0.0, JsonUtil.getDouble(jo, "price"), 0);
        // text that converts is converted
        assertEquals(12, JsonUtil.getInt(jo, "count"));
        assertTrue(JsonUtil.getBoolean(jo, "on"));
        assertEquals("12", JsonUtil.getString(jo, "count"));
    }
}
