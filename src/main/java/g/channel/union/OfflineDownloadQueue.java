/*
 * Routes per-channel download requests to a bounded set of downloaders on one background
 * HandlerThread. Each channel is bound to a group that holds its own OfflineChannelDownloader. Up
 * to ten groups are created, one for each new channel; after that, new channels join the group
 * with the fewest channels. All group bookkeeping runs inside posted runnables, so the groups list
 * is only read and changed on the handler thread.
 */
package g.channel.union;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineDownloadQueue {

    private static int maxGroups = 10;

    private List<DownloadGroup> groups = new ArrayList<>();

    private static volatile OfflineDownloadQueue instance;
    /**
     * Bound to the single thread started in the constructor, so posted requests run one at a time
     * in arrival order.
     */
    private Handler handler;

    private OfflineDownloadQueue() {
        HandlerThread thread = new HandlerThread("TTCJPayWebOfflineManager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static OfflineDownloadQueue getInstance() {
        if (instance == null) {
            synchronized (OfflineDownloadQueue.class) {
                if (instance == null) {
                    instance = new OfflineDownloadQueue();
                }
            }
        }
        return instance;
    }

    public void enqueueDownload(final String channel, final String downloadUrl, final OfflineChannelDownloader.DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the lookup, group creation or download is caught and dropped
                // here, and nothing is reported to the caller.
                try {
                    // A channel that is already assigned keeps its downloader, so repeated
                    // downloads for one channel reuse the same group.
                    OfflineChannelDownloader loader = findGroupFor(channel);
                    if (loader == null) {
                        if (groups.size() < maxGroups) {
                            loader = createGroup(channel);
                        } else {
                            loader = findLeastLoadedGroup(channel);
                        }
                    }
                    loader.download(channel, downloadUrl, callback);
                } catch (Throwable e) {

                }
            }
        });
    }

    private OfflineChannelDownloader findGroupFor(String channel) {
        for (DownloadGroup g : groups) {
            if (g.channelKeys.contains(channel)) {
                return g.loader;
            }
        }
        return null;
    }

    /**
     * Picks the first group with strictly the fewest channels. For example, sizes [2,1,1] give
     * index 1, because the later tie does not replace it. The channel is then added to that
     * group's key set, so later requests find it through findGroupFor.
     */
    private OfflineChannelDownloader findLeastLoadedGroup(String channel) {
        int index = 0;
        int count = Integer.MAX_VALUE;
        for (int i = 0; i < groups.size(); i++) {
            if (count > groups.get(i).channelKeys.size()) {
                index = i;
                count = groups.get(i).channelKeys.size();
            }
        }
        DownloadGroup group = groups.get(index);
        group.channelKeys.add(channel);
        return group.loader;
    }

    private OfflineChannelDownloader createGroup(String channelKey) {
        DownloadGroup group = new DownloadGroup();
        group.channelKeys.add(channelKey);
        groups.add(group);
        return group.loader;
    }

    /**
     * The set of channels assigned here, plus the one downloader they all share.
     */
    static class DownloadGroup {
        Set<String> channelKeys = new HashSet<>();
        OfflineChannelDownloader loader = new OfflineChannelDownloader();
    }
}
