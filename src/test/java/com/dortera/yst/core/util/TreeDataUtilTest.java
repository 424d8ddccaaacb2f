/*
 * Checks how TreeDataUtil builds trees from a flat list by id and parent id. In the custom form,
 * children are written into the nodes and sorted by a comparator. In the default form, nodes are
 * wrapped in TreeData. The shared list holds two true roots, an orphan whose parent 99 is absent,
 * and a node with a null id under 4.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TreeDataUtilTest {

    static class Node {
        final Integer id;
        final Integer parentId;
        final int sort;
        List<Node> children;

        Node(Integer id, Integer parentId, int sort) {
            this.id = id;
            this.parentId = parentId;
            this.sort = sort;
        }
    }

    /**
     * Ids 3 and 2 sit under 1, and the sort values order the roots and siblings in the custom
     * form.
     */
    private final List<Node> nodes = List.of(new Node(3, 1, 2), new Node(1, null, 2), new Node(2, 1, 1),
            new Node(4, null, 1), new Node(5, 99, 0), new Node(null, 4, 0));

    @Test
    void customFormSetsChildrenAndSortsRootsAndChildren() {
        TreeDataUtil<Node> tree = new TreeDataUtil<>(nodes, n -> n.id, n -> n.parentId, (n, c) -> n.children = c,
                Comparator.comparingInt(n -> n.sort));

        List<Node> roots = cast(tree.getRoots());
        // Ordered by sort: orphan 5 (0), then 4 (1), then 1 (2). Orphan 5 counts as a root because
        // parent 99 is missing.
        assertThat(roots).extracting(n -> n.id).containsExactly(5, 4, 1);
        assertThat(roots.get(2).children).extracting(n -> n.id).containsExactly(2, 3);
        // A node with a null id is still attached as a child through its parent id.
        assertThat(roots.get(1).children).extracting(n -> n.id).containsExactly((Integer) null);
        // The mapping is keyed by parent id, including the absent parent 99.
        assertThat(tree.getChildrenMapping().get(99)).asList().hasSize(1);
    }

    @Test
    void defaultFormWrapsDataInTreeData() {
        TreeDataUtil<Node> tree = new TreeDataUtil<>(nodes, n -> n.id, n -> n.parentId);

        List<TreeDataUtil.TreeData<Node>> roots = cast(tree.getRoots());
        // With no comparator, roots keep their list order, giving 1, 4, 5, and the children of 1
        // come out as 3, 2.
        assertThat(roots).extracting(TreeDataUtil.TreeData::getId).containsExactly(1, 4, 5);
        assertThat(roots.get(0).getChildren()).extracting(TreeDataUtil.TreeData::getId).containsExactly(3, 2);
        // TreeData holds the original node itself.
        assertThat(roots.get(0).getChildren().get(0).getData()).isSameAs(nodes.get(0));
        // The default form leaves the nodes' own children fields untouched.
        assertThat(nodes.get(1).children).isNull();
    }

    @Test
    void emptyOrIdlessDataGivesNoRoots() {
        TreeDataUtil<Node> empty = new TreeDataUtil<>(new ArrayList<>(), n -> n.id, n -> n.parentId);
        assertThat(empty.getRoots()).isEmpty();
        // For empty input no mapping is built, so it is null rather than an empty map.
        assertThat(empty.getChildrenMapping()).isNull();

        TreeDataUtil<Node> idless = new TreeDataUtil<>(List.of(new Node(null, 1, 0)), n -> n.id, n -> n.parentId);
        // A node with a null id cannot be a root; it appears only in the mapping, under its parent
        // id 1.
        assertThat(idless.getRoots()).isEmpty();
        assertThat((Map<Object, ?>) idless.getChildrenMapping()).containsOnlyKeys(1);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(List<?> list) {
        return (List<T>) list;
    }
}
