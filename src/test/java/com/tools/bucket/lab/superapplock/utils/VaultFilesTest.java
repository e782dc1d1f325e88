/*
 * Tests two file helpers used by the vault. FileUtils.moveFile must report failure through its
 * callback when the destination is the source under another spelling, and leave the bytes
 * untouched. PictureUtils.findPictureItemIndexInList must count pictures across double and single
 * rows while skipping the header strings.
 */
package com.tools.bucket.lab.superapplock.utils;

import static com.tools.bucket.lab.RxAwait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tools.bucket.lab.superapplock.models.picture.PictureItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowDoubleItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowItem;
import com.tools.bucket.lab.superapplock.models.picture.PictureRowSingleItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Moving files and finding a picture among the list rows, as the vault does. */
@RunWith(RobolectricTestRunner.class)
public class VaultFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void moveOntoItselfFailsAndKeepsTheFile() throws Exception {
        File picture = folder.newFile("a.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // A one-slot array lets the lambda set the result; null means the callback has not fired
        // yet.
        Boolean[] moved = new Boolean[1];
        // The "/./" segment names the same file as the source by a different path string.
        FileUtils.moveFile(picture.getPath(), folder.getRoot() + "/./a.png", (success, from, to) -> moved[0] = success);
        // Waits until the callback has set a value.
        until(() -> moved[0] != null);
        assertFalse(moved[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void aPictureIsCountedAcrossRowsAndOneNotListedIsNotFound() {
        PictureRowItem a = row("a.png");
        PictureRowItem b = row("b.png");
        PictureRowItem c = row("c.png");
        List<Object> rows = Arrays.asList("Camera", new PictureRowDoubleItem(a, b), "Download", new PictureRowSingleItem(c));
        // Pictures count as a=0, b=1 from the double row, then c=2; "Camera" and "Download" add
        // nothing.
        assertEquals(2, PictureUtils.findPictureItemIndexInList(c, rows));
        // d.png sits in no row, so the lookup gives -1.
        assertEquals(-1, PictureUtils.findPictureItemIndexInList(row("d.png"), rows));
    }

    private PictureRowItem row(String name) {
        // None of these files is created in this test.
        return new PictureRowItem(new PictureItem(FileUtils.getFileData(folder.getRoot() + "/" + name)));
    }
}
