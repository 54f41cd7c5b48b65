package com.soldevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void getValuePicksTheFirstPrefixedTokensValue() {
        String[] tokens = { "#EXT", "#EXTINF" };
        String[] values = { "ext", "inf" };
        assertEquals("ext", StringUtil.getValue(tokens, values, "#EXTINF:10"));
        assertEquals("plain", StringUtil.getValue(tokens, values, "plain"));
        assertEquals("", StringUtil.getValue(tokens, values, null));
    }

    @Test
    public void firstIndexOfFindsACaseInsensitiveMatchAfterAFalseStart() {
        assertEquals(1, StringUtil.firstIndexOf("ab", "AAB"));
        assertEquals(3, StringUtil.firstIndexOf("abc", "abxabc"));
        assertEquals(-1, StringUtil.firstIndexOf("abd", "abc"));
        assertEquals(-1, StringUtil.firstIndexOf("", "abc"));
        assertEquals(-1, StringUtil.firstIndexOf("a", null));
    }

    @Test
    public void boldifyWrapsEveryMatchKeepingItsCase() {
        assertEquals("<b>Jo</b>hn and <b>jo</b>", StringUtil.boldify("John and jo", "jo"));
        assertEquals("none", StringUtil.boldify("none", ""));
    }

    @Test
    public void getm3u8ValueTakesWhatFollowsTheFirstEqualsSign() {
        assertEquals("a.ts", StringUtil.getm3u8Value("URI=\"a.ts\""));
        assertEquals("b=c", StringUtil.getm3u8Value("a=b=c"));
        assertEquals("", StringUtil.getm3u8Value("no value"));
    }

    @Test
    public void csvListsDropDuplicatesInFirstSeenOrder() {
        assertEquals(Arrays.asList(3, 1), StringUtil.csvToIntArray("3,1,3"));
        assertEquals(Arrays.asList(5000000000L, 2L), StringUtil.csvToLongArray("5000000000,2,2"));
        assertEquals(Arrays.asList("a", "b"), StringUtil.csvToStringArray("a,,b,a"));
        assertTrue(StringUtil.csvToIntArray(null).isEmpty());
    }

    @Test(expected = NumberFormatException.class)
    public void anEmptyNumberEntryThrows() {
        StringUtil.csvToIntArray("1,,2");
    }

    @Test
    public void theDataDirIsTheExternalFilesDirWithATrailingSlash() {
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath() + "/",
                StringUtil.getDataDir(RuntimeEnvironment.getApplication()));
    }
}
