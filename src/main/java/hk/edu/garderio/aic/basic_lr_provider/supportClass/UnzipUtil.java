package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into the given folder.
 */
public class UnzipUtil {
    private String _zipFile;
    private String _location;

    public UnzipUtil(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }

    /**
     * Returns false when the extraction failed; files extracted before the failure remain.
     */
    public boolean unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile))) {
            // Canonical paths resolve ".." and symbolic links, so the containment check compares
            // real locations.
            String targetFolder = new File(_location).getCanonicalPath();

            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                File newFile = new File(_location, ze.getName());
                // The check below appends the separator, so a sibling such as /a/db2 is not
                // accepted as inside /a/db.
                String canonicalUnzippedFile = newFile.getCanonicalPath();
                Log.i("UnzipUtil", "Unzipping " + ze.getName() + " -> " + canonicalUnzippedFile);
                // reject entries that would end up outside the target folder
                if (!canonicalUnzippedFile.equals(targetFolder)
                        && !canonicalUnzippedFile.startsWith(targetFolder + File.separator)) {
                    Log.e("UnzipUtil", "Cannot unzip '" + ze.getName() + "' due to security exception");
                } else if (ze.isDirectory()) {
                    if (!newFile.exists() && !newFile.mkdirs()) {
                        Log.e("UnzipUtil", "Unable to create directory " + ze.getName());
                    }
                } else {
                    // The parent folder is made here when the zip has no entry of its own for it.
                    newFile.getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(canonicalUnzippedFile)) {
                        byte[] buffer = new byte[8192];
                        for (int read = zin.read(buffer); read != -1; read = zin.read(buffer)) {
                            fout.write(buffer, 0, read);
                        }
                    }
                    zin.closeEntry();
                }
            }
            return true;
        } catch (Exception e) {
            // Errors are printed, and any partly extracted files remain.
            e.printStackTrace();
            return false;
        }
    }
}
