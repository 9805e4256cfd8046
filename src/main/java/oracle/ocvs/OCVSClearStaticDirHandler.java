package oracle.ocvs;

import java.io.File;
import java.io.IOException;

/**
 * Adjusts the static flag file in response to a
 * <code>Clear-static-directory</code> response.
 */
public class OCVSClearStaticDirHandler extends OCVSSetStaticDirHandler {

    /**
     * Return the response identifier to uniquely identify a
     * <code>OCVSClearStaticDirHandler</code>.
     */
    public String getResponseId () {
        // Clearing removes the static flag file passed in; this override supplies only the
        // adjustment, not which file is used.
        return "Clear-static-directory";
    }

    /**
     * Adjust the static flag file.
     *
     * @param staticFlagFile the static flag file to adjust.
     */
    protected void adjustStaticDirectoryFlag (File staticFlagFile)
        throws IOException {

        deleteFile (staticFlagFile);
    }
}
