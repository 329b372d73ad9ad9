/*
 * Checks the JSON that MultiHandler writes when configured through JsonConfig with an object
 * encoder for Event, a value encoder for String and FallbackObjectEncoder for other types. write
 * builds a fresh configuration on each call, and its flag chooses whether null fields are left
 * out.
 */
package app.serialization.json;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch3.MultiHandler;
import encoding.FieldDescriptor;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;
import json.JsonConfig;

@RunWith(RobolectricTestRunner.class)
public class JsonValueWriterTest {
    static final class Event {
        final String name = "open";
        final String label = null;
    }

    private static String write(Object value, boolean skipNulls) {
        HashMap objects = new HashMap();
        objects.put(Event.class, (ObjectEncoder<Event>) (e, ctx) -> ctx.addObject(new FieldDescriptor("name"), e.name)
                .addObject(new FieldDescriptor("label"), e.label).addInt(new FieldDescriptor("count"), 2).addBoolean(new FieldDescriptor("ok"), true));
        HashMap values = new HashMap();
        values.put(String.class, (ValueEncoder<String>) (s, ctx) -> ctx.writeString(s));
        return new MultiHandler(new JsonConfig(objects, values, new FallbackObjectEncoder(), skipNulls), 0).serialize(value);
    }

    @Test
    public void writesNestedValuesAndSkipsNullFields() throws Exception {
        LinkedHashMap map = new LinkedHashMap();
        map.put("events", new ArrayList<>(Arrays.asList(new Event())));
        map.put("ids", new int[] {1, 2});
        map.put("none", null);
        // With skipNulls true, both the null label field and the null map entry none are dropped,
        // while the list and the int array become JSON arrays. With false, label is written as
        // null.
        assertEquals("{\"events\":[{\"name\":\"open\",\"count\":2,\"ok\":true}],\"ids\":[1,2]}", write(map, true));
        assertEquals("{\"name\":\"open\",\"label\":null,\"count\":2,\"ok\":true}", write(new Event(), false));
    }
}
