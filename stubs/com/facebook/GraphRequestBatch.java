// Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests one after another against
// the local StandInGraph.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

    private final List<GraphRequest> requests = new ArrayList<GraphRequest>();

    public GraphRequestBatch() {
    }

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public int size() {
        return requests.size();
    }

    /** Runs each request in order, with its callback on the calling thread. */
    public List<GraphResponse> executeAndWait() {
        List<GraphResponse> responses = new ArrayList<GraphResponse>(requests.size());
        for (GraphRequest request : new ArrayList<GraphRequest>(requests)) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }
}
