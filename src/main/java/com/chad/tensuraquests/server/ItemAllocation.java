/*
 * Splits inventory item counts across consuming objectives by solving a max-flow problem. reserve
 * builds a graph running from a source, through one node per objective and one per item, to a
 * sink. It augments along shortest paths found by breadth-first search, then reads each
 * objective's share from the flow used on its objective-to-item edges. It returns a full
 * allocation or throws.
 */
package com.chad.tensuraquests.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ItemAllocation {
    private ItemAllocation() {}

    /**
     * A residual edge whose reverse field is the index of its twin in the target node's list;
     * original keeps the starting capacity so used flow can be read back.
     */
    private static final class Edge {
        int to;
        int reverse;
        long capacity;
        final long original;

        Edge(int to, int reverse, long capacity) {
            this.to = to;
            this.reverse = reverse;
            this.capacity = capacity;
            this.original = capacity;
        }
    }

    /**
     * Both twin indexes are taken before either add, so each points at the other's final position;
     * the backward edge starts at zero.
     */
    private static Edge addEdge(List<List<Edge>> graph, int from, int to, long capacity) {
        Edge forward = new Edge(to, graph.get(to).size(), capacity);
        Edge backward = new Edge(from, graph.get(from).size(), 0L);
        graph.get(from).add(forward);
        graph.get(to).add(backward);
        return forward;
    }

    /**
     * Assigns available item counts to consuming objectives, each objective drawing only from the
     * items it accepts. Max-flow makes the result independent of input order; throws when the
     * total requirement cannot be covered.
     */
    public static long[][] reserve(long[] availableByItemId, long[] requiredByObjective, boolean[][] accepted) {
        int objectiveCount = requiredByObjective.length;
        int itemCount = availableByItemId.length;
        // Node 0 is the source, objectives take 1..n, items follow, and the sink is last; with 2
        // objectives and 3 items, the sink is node 6.
        int source = 0;
        int firstObjective = 1;
        int firstItem = firstObjective + objectiveCount;
        int sink = firstItem + itemCount;
        List<List<Edge>> graph = new ArrayList<>();
        for (int i = 0; i <= sink; i++) graph.add(new ArrayList<>());
        Edge[][] flow = new Edge[objectiveCount][itemCount];
        long requiredUnits = 0L;

        for (int objective = 0; objective < objectiveCount; objective++) {
            // accepted needs a row for each objective, each as long as the item list, and negative
            // values are rejected before any flow runs.
            if (requiredByObjective[objective] < 0L || accepted[objective].length != itemCount)
                throw new IllegalArgumentException("Invalid consumption requirement");
            requiredUnits += requiredByObjective[objective];
            addEdge(graph, source, firstObjective + objective, requiredByObjective[objective]);
            for (int item = 0; item < itemCount; item++) {
                // Only accepted pairs get an edge. Its capacity equals the requirement, so only
                // the source and sink edges actually bind.
                if (accepted[objective][item])
                    flow[objective][item] = addEdge(graph, firstObjective + objective, firstItem + item,
                            requiredByObjective[objective]);
            }
        }
        for (int item = 0; item < itemCount; item++) {
            if (availableByItemId[item] < 0L) throw new IllegalArgumentException("Invalid inventory count");
            addEdge(graph, firstItem + item, sink, availableByItemId[item]);
        }

        long maxFlow = 0L;
        while (true) {
            int[] parent = new int[sink + 1];
            int[] parentEdge = new int[sink + 1];
            Arrays.fill(parent, -1);
            parent[source] = source;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(source);
            while (!queue.isEmpty() && parent[sink] < 0) {
                int node = queue.remove();
                List<Edge> edges = graph.get(node);
                for (int i = 0; i < edges.size(); i++) {
                    Edge edge = edges.get(i);
                    // Full edges are skipped, and backward edges that gained capacity let a later
                    // path take units back from an earlier choice.
                    if (edge.capacity <= 0L || parent[edge.to] >= 0) continue;
                    parent[edge.to] = node;
                    parentEdge[edge.to] = i;
                    queue.add(edge.to);
                }
            }
            if (parent[sink] < 0) break;
            // Example: objectives need 2 and 1, and the items are A=2 and B=1. The first objective
            // accepts A and B, the second only A. Path one sends 2 via A. Path two runs source,
            // objective 2, A, back to objective 1, B, sink, and moves 1. The result is A1 B1 for
            // the first objective and A1 for the second.
            long increment = Long.MAX_VALUE;
            for (int node = sink; node != source; node = parent[node])
                increment = Math.min(increment, graph.get(parent[node]).get(parentEdge[node]).capacity);
            for (int node = sink; node != source; node = parent[node]) {
                Edge forward = graph.get(parent[node]).get(parentEdge[node]);
                forward.capacity -= increment;
                graph.get(forward.to).get(forward.reverse).capacity += increment;
            }
            maxFlow += increment;
        }
        // Every requirement must be met in full. With no objectives both totals are zero and an
        // empty result is returned.
        if (maxFlow != requiredUnits)
            throw new IllegalArgumentException("Your team's online inventory does not contain enough distinct items to submit every consuming objective");

        long[][] result = new long[objectiveCount][itemCount];
        for (int objective = 0; objective < objectiveCount; objective++)
            for (int item = 0; item < itemCount; item++)
                if (flow[objective][item] != null) result[objective][item] = flow[objective][item].original - flow[objective][item].capacity;
        return result;
    }
}
