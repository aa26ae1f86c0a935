package com.quavalin.cs;

import java.util.List;

/**
 * The packaged path map, read from the game/ asset named after the MD5 of "/pathMap.json".
 */
public class PathMap {
    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
