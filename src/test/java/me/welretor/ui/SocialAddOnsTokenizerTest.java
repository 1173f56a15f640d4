/*
 * Runs SocialAddOnsTokenizer with a callback that records each search in mSearches, with its sign
 * put back in front. Each test can then check both the start offset that findTokenStart returns
 * and the term it searched for.
 */
package me.welretor.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The @mention and #hashtag completion of the post box: which token is searched for, and where it starts. */
@RunWith(RobolectricTestRunner.class)
public class SocialAddOnsTokenizerTest {

    private final List<String> mSearches = new ArrayList<>();

    private final SocialAddOnsTokenizer mTokenizer = new SocialAddOnsTokenizer(new SocialAddOnsTokenizer.SocialAddOnsCallback() {
        @Override
        public void searchTag(String string) {
            mSearches.add("@" + string);
        }

        @Override
        public void searchHashtag(String string) {
            mSearches.add("#" + string);
        }
    });

    @Test
    public void searchesTheMentionOrHashtagBeforeTheCursor() {
        assertEquals(7, mTokenizer.findTokenStart("hello @jo", 9));
        assertEquals(5, mTokenizer.findTokenStart("see #exp", 8));
        assertEquals("[@jo, #exp]", mSearches.toString());
    }

    @Test
    public void plainTextOrABareSignIsNoToken() {
        // With no term after the sign, the start returned equals the cursor (7 for "hello @") and
        // no search is made.
        assertEquals(5, mTokenizer.findTokenStart("hello", 5));
        assertEquals(7, mTokenizer.findTokenStart("hello @", 7));
        assertEquals(0, mSearches.size());
    }

    @Test
    public void aChosenTokenEndsWithASpace() {
        assertEquals("@jo ", mTokenizer.terminateToken("@jo").toString());
    }
}
