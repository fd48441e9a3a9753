// Stand-in for the IM SDK (the service can't be had here): group info given to the IM cache.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

    private String id;
    private String name;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
