/*
 * Saves four TranscodeInfo records with serviceId 2: three for book 7 and one for book 8. Reading
 * them back through getEncryptedTranscodes(session, bookId, serviceId, videoId) is expected to
 * return only one book's records whose encrypt value is 1, highest definition first.
 * deleteByBookId then clears book 7 and leaves book 8.
 */
package com.bravano.vvportal.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.dao.database.manager.SessionManager;
import com.bravano.vvportal.multimedia.video.model.TranscodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranscodeInfoDaoTest {

    @Test
    public void transcodeRecordsRoundTrip() {
        SessionContext s = SessionManager.getInstance().openDatabase();
        TranscodeInfoDao dao = TranscodeInfoDao.getInstance();
        try {
            // The fields run in the same order as the list checked below; the third record has
            // encrypt 0, and the fourth belongs to book 8.
            dao.saveTranscodeInfos(s, Arrays.asList(
                    new TranscodeInfo(2, 7, "v1", true, 1, 1000L, 1, 61000L, 0, 0, 1, 1),
                    new TranscodeInfo(2, 7, "v1", false, 4, 3000L, 3, 61000L, 1280, 720, 1, 1),
                    new TranscodeInfo(2, 7, "v1", false, 4, 2000L, 2, 61000L, 960, 540, 1, 0),
                    new TranscodeInfo(2, 8, "v1", false, 4, 2000L, 2, 61000L, 960, 540, 1, 1)));
            // the book's encrypted streams of that video, highest definition first
            List<TranscodeInfo> list = dao.getEncryptedTranscodes(s, 7, 2, "v1");
            // Of book 7's three records, the audio one (definition 1) and the HD one (definition
            // 3) have encrypt 1; the HD record comes first.
            assertEquals(2, list.size());
            TranscodeInfo hd = list.get(0);
            assertEquals(Arrays.asList(2, 7, "v1", false, 4, 3000L, 3, 61000L, 1280, 720, 1, 1),
                    Arrays.asList(hd.serviceId, hd.bookId, hd.videoId, hd.isAudio, hd.format, hd.size,
                            hd.definition, hd.duration, hd.width, hd.height, hd.status, hd.encrypt));
            assertTrue(list.get(1).isAudio);
            // A null video id matches no records.
            assertTrue(dao.getEncryptedTranscodes(s, 7, 2, null).isEmpty());

            dao.deleteByBookId(s, 7);
            assertTrue(dao.getEncryptedTranscodes(s, 7, 2, "v1").isEmpty());
            assertEquals(1, dao.getEncryptedTranscodes(s, 8, 2, "v1").size());
        } finally {
            // In finally so the session closes even when an assertion fails.
            SessionManager.getInstance().closeDatabase();
        }
    }
}
