/*
 * Feeds SearchWorker raw answer strings and checks the broadcast each one produces. A keyword
 * answer becomes a list of words, and a category answer becomes a list of Book. Answers that are
 * HTML or empty become the fail action. Each test registers a BroadcastLog for action names ending
 * in the suffix it passes to the worker, then awaits them. The await loop is what lets the
 * worker's background parsing finish before the extras are read.
 */
package com.bravano.vvportal.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bravano.vvportal.bean.Book;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** SearchWorker: search answers are parsed off the main thread and broadcast with the screen's suffix. */
@RunWith(RobolectricTestRunner.class)
public class SearchWorkerTest {

    /**
     * Flag 90 routes to the keyword branch and any other flag to the full search, so the two calls
     * here cover both success actions.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void keywordAndCategorySearchesBroadcastTheirLists() throws Exception {
        // The log is built before the worker calls so that no broadcast is sent before the
        // receiver is registered.
        BroadcastLog log = new BroadcastLog("search_keyword_success_home", "search_search_success_home");
        // The path is resolved against the working directory. The asserted count of three and the
        // id 102 both depend on this file's books array.
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath())));

        // org.json accepts the single-quoted keys and strings, and the keyword_text values must
        // come back in array order.
        SearchWorker.searchKeywords(90, "{'status':1,'keyword':[{'keyword_text':'river'},{'keyword_text':'harbour'}]}", "_home");
        Intent keywords = log.await("search_keyword_success_home");
        assertEquals(90, keywords.getIntExtra("KEY_WORKER_FLAG", 0));
        assertEquals(Arrays.asList("river", "harbour"), keywords.getSerializableExtra("KEY_WORKER_DATA"));

        // any flag other than 90 is a full search
        SearchWorker.searchByCategory(12, "{'status':1,'book':" + catalogue.getJSONArray("books") + "}", "_home");
        Intent search = log.await("search_search_success_home");
        assertEquals(12, search.getIntExtra("KEY_WORKER_FLAG", 0));
        // The extra is read back as a raw Serializable, which is why the method suppresses the
        // unchecked cast.
        List<Book> books = (List<Book>) search.getSerializableExtra("KEY_WORKER_DATA");
        assertEquals(3, books.size());
        // Index 1 being 102 means the books keep the order of the JSON array.
        assertEquals(102, books.get(1).id);
    }

    @Test
    public void badAnswersBroadcastTheFailActions() throws Exception {
        BroadcastLog log = new BroadcastLog("search_keyword_fail_p", "search_search_fail_p");
        // An HTML page does not parse as JSON, and the default of -1 makes sure the asserted 0 is
        // a code the worker actually put in.
        SearchWorker.searchKeywords(90, "<div>502 Bad Gateway</div>", "_p");
        Intent keywordFail = log.await("search_keyword_fail_p");
        assertEquals(0, keywordFail.getIntExtra("KEY_WORKER_ERROR_CODE", -1));
        assertEquals(90, keywordFail.getIntExtra("KEY_WORKER_FLAG", 0));

        // An empty answer also fails, and flag 3 must still come back so the screen can tell which
        // request failed.
        SearchWorker.searchByCategory(3, "", "_p");
        assertEquals(3, log.await("search_search_fail_p").getIntExtra("KEY_WORKER_FLAG", 0));
    }
}
