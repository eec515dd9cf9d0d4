/*
 * Stand-in for RxDownload4's Progress (not served by any registry): how much of a download has arrived.
 */
package zlc.season.rxdownload4;

public class Progress {
    public final long downloadSize;
    public final long totalSize;

    public Progress(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }
}
