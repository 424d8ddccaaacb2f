/*
 * Builds a forest from a flat list in which each element gives its own id and its parent's id
 * through caller-supplied functions. The constructor runs the whole analysis at once, and getRoots
 * and getChildrenMapping only return the precomputed results. Without a setChildren callback, each
 * element is wrapped in a TreeData node. With a callback, child lists are handed to the elements
 * themselves. In both modes one pass fills a map from id to child list, a second pass picks the
 * roots, and an optional comparator then sorts every list.
 */
package com.dortera.yst.core.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 树形结构数据构建工具
 * @className TreeDataUtil
 */
public class TreeDataUtil<T> {

    /**
     * 原始数据
     */
    private final List<T> dataOriginal;

    /**
     * 主键id
     */
    private final Function<T, Object> getId;

    /**
     * 父主键id
     */
    private final Function<T, Object> getParentId;

    /**
     * 设置子节点
     */
    private final BiConsumer<T, List<T>> setChildren;

    /**
     * 排序规则
     */
    private Comparator<T> comparator;

    /**
     * 是否默认结果
     */
    private boolean isDefResult;

    /**
     * 自定义出参
     */
    Map<Object, List<T>> childrenMappingCustom = null;

    /**
     * 默认出参
     */
    Map<Object, List<TreeData<T>>> childrenMappingDef = null;

    /**
     * Stays an empty list for empty input; otherwise analyzeForCustom replaces it.
     */
    private List<T> resultCustom = new ArrayList<>();

    private List<TreeData<T>> resultDef = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param data        原始数据
     * @param getId       主键id
     * @param getParentId 父主键id
     */
    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId) {
        // With no setChildren callback the result is built from TreeData wrappers.
        this(data, getId, getParentId, null, null);
    }

    /**
     * 构造函数
     *
     * @param data        原始数据
     * @param getId       主键id
     * @param getParentId 父主键id
     * @param setChildren 设置子节点
     */
    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId, BiConsumer<T, List<T>> setChildren) {
        this(data, getId, getParentId, setChildren, null);
    }

    /**
     * 构造函数
     *
     * @param data        原始数据
     * @param getId       主键id
     * @param getParentId 父主键id
     * @param setChildren 设置子节点
     * @param comparator  排序规则
     */
    public TreeDataUtil(List<T> data, Function<T, Object> getId, Function<T, Object> getParentId, BiConsumer<T, List<T>> setChildren, Comparator<T> comparator) {
        // The list reference is kept as given, not copied, and it is read only while the
        // constructor runs.
        this.dataOriginal = data;
        this.getId = getId;
        this.getParentId = getParentId;
        this.setChildren = setChildren;
        this.comparator = comparator;
        // The analysis runs once here, so later changes to the list or its elements do not update
        // the roots or the mapping.
        analyze();
    }

    /**
     * 获得树形结构数据
     *
     * @return 树形结构数据
     */
    public List<?> getRoots() {
        // Elements are TreeData<T> without a setChildren callback and T with one. For empty input
        // isDefResult stays false, so this returns the empty custom list.
        return this.isDefResult ? this.resultDef : this.resultCustom;
    }

    /**
     * 获得 id 和子节点列表的映射关系
     *
     * @return id 和子节点列表的映射关系
     */
    public Map<Object, ?> getChildrenMapping() {
        // Null for empty input, because neither analysis ran. Keys also include parent ids that
        // match no element, so the map can hold lists for missing parents.
        return this.isDefResult ? this.childrenMappingDef : this.childrenMappingCustom;
    }

    /**
     * 解析树形结构
     *
     * @return 树形结构工具类
     */
    private TreeDataUtil<T> analyze() {
        if (CollectionUtils.isEmpty(this.dataOriginal)) {
            return this;
        }
        this.isDefResult = this.setChildren == null;
        if (this.isDefResult) {
            analyzeForDef();
        } else {
            analyzeForCustom();
        }

        return this;
    }

    /**
     * 构建树形结构
     * 注意，当出现环的情况，相关的节点都将不会参与构建
     */
    private void analyzeForDef() {
        // 创建节点为 id 的映射，创建所有都对应的 TreeData 们
        int originalSize = (int) Math.ceil((double) this.dataOriginal.size() / 0.75);
        // The capacity is the size divided by 0.75 and rounded up, so 100 elements give 134 and
        // the set and map fill without resizing at the default load factor.
        Set<Object> allIds = new HashSet<>(originalSize);
        Object tempId, tempPId;
        TreeData<T> tempData;
        // 子节点 Map
        this.childrenMappingDef = new HashMap<>(originalSize);
        // 结果集
        List<TreeData<T>> resultTemp = new ArrayList<>();
        // 遍历原始数据，开始分组
        for (T t : this.dataOriginal) {
            tempId = this.getId.apply(t);
            tempPId = this.getParentId.apply(t);
            // 节点 id 为空，则不放到 childrenMappingDef 中
            if (ObjectUtils.isEmpty(tempId)) {
                // A node with an empty id gets its own empty list, so no other element can be
                // attached to it.
                tempData = new TreeData<>(tempId, tempPId, t, new ArrayList<>(0));
            } else {
                // The node's children list is the same list object held in the mapping. Children
                // are therefore found whether they appear before or after their parent in the
                // input.
                tempData = new TreeData<>(
                        tempId,
                        tempPId,
                        t,
                        this.childrenMappingDef.computeIfAbsent(tempId, k -> new ArrayList<>(16))
                );
                // Duplicate ids share one children list, so every node with that id shows the same
                // children.
                allIds.add(tempId);
            }
            // 放到结果中
            resultTemp.add(tempData);
            // 如果父 id 为空，不做映射
            if (ObjectUtils.isNotEmpty(tempPId)) {
                // The node is attached to its parent's list even when no element has that id. Such
                // lists stay only in the mapping.
                this.childrenMappingDef.computeIfAbsent(tempPId, k -> new ArrayList<>(16)).add(tempData);
            }
        }

        // 判断是否有数据
        if (CollectionUtils.isEmpty(allIds)) {
            // When no element has a non-empty id, nothing counts as a root and the result is empty
            // even though elements exist.
            this.resultDef = new ArrayList<>(0);
            return;
        }

        this.resultDef = new ArrayList<>(originalSize);
        // 遍历结果数据，挑选所有顶层节点放到结果中
        for (TreeData<T> d : resultTemp) {
            tempPId = this.getParentId.apply(d.getData());
            // 如果父 id 不为空且包含在所有节点集中，则不放到结果中
            if (!ObjectUtils.isEmpty(tempPId) && allIds.contains(tempPId)) {
                // An element is a root when its parent id is empty or matches no element id. For
                // ids 1, 2, 3 with parents none, 1, 9 the roots are 1 and 3. Members of a cycle
                // all have existing parents, so none of them becomes a root.
                continue;
            }
            // 不包含在子节点集合中，则放到结果中
            this.resultDef.add(d);
        }

        // 排序
        if (this.comparator != null) {
            // Every child list is sorted by comparing the wrapped data, including the lists for
            // missing parents.
            this.childrenMappingDef.values().forEach(t -> t.sort((o1, o2) -> this.comparator.compare(o1.getData(), o2.getData())));
            this.resultDef.sort((o1, o2) -> this.comparator.compare(o1.getData(), o2.getData()));
        }
    }

    /**
     * 解析数据
     */
    private void analyzeForCustom() {
        // 创建节点为 id 的映射
        int originalSize = (int) Math.ceil((double) this.dataOriginal.size() / 0.75);
        Set<Object> allIds = new HashSet<>(originalSize);
        Object tempId, tempPId;
        // 父子节点映射
        this.childrenMappingCustom = new HashMap<>(originalSize);
        // 循环遍历原始数据
        for (T t : this.dataOriginal) {
            tempId = this.getId.apply(t);
            tempPId = this.getParentId.apply(t);
            // 填充 自己 的 children（子记录列表）
            if (ObjectUtils.isEmpty(tempId)) {
                // setChildren is called on every element, so each one receives a list even when it
                // has no children.
                this.setChildren.accept(t, new ArrayList<>(0));
            } else {
                // The list handed over here is the same one that children append to, so it keeps
                // filling as the loop continues past this element.
                this.setChildren.accept(t, this.childrenMappingCustom.computeIfAbsent(tempId, k -> new ArrayList<>(0)));
                allIds.add(tempId);
            }
            // 如果父id有值，填充 父节点 的 children（子记录列表）
            if (ObjectUtils.isNotEmpty(tempPId)) {
                // Elements are added directly, so the tree is formed through the elements' own
                // children fields.
                this.childrenMappingCustom.computeIfAbsent(tempPId, k -> new ArrayList<>(16)).add(t);
            }
        }

        // 判断是否有数据
        if (CollectionUtils.isEmpty(allIds)) {
            // As in the TreeData mode, no element with a non-empty id means no roots.
            this.resultCustom = new ArrayList<>(0);
            return;
        }

        this.resultCustom = new ArrayList<>(originalSize);
        // 遍历结果数据，挑选所有顶层节点放到结果中
        for (T d : this.dataOriginal) {
            tempPId = this.getParentId.apply(d);
            // 如果 parentId 不为空 && 包含在所有节点集中，则不放到结果中
            if (!ObjectUtils.isEmpty(tempPId) && allIds.contains(tempPId)) {
                // The same root rule as the TreeData mode, applied in the original list order.
                continue;
            }
            // 不包含在子节点集合中，则放到结果中
            this.resultCustom.add(d);
        }

        // 排序
        if (this.comparator != null) {
            // These are the very lists already passed to setChildren, so sorting them sorts the
            // children the elements hold.
            this.childrenMappingCustom.values().forEach(t -> t.sort(this.comparator));
            this.resultCustom.sort(this.comparator);
        }
    }

    /**
     * 包装数据
     *
     * @description: 内部结构体，包装出入参相关信息
     * @className TreeData
     */
    protected static class TreeData<T> {
        /**
         * 主键ID
         */
        private Object id;

        /**
         * 父记录id
         */
        private Object pId;

        /**
         * 数据
         */
        private T data;

        /**
         * 子记录列表
         */
        private List<TreeData<T>> children;

        /**
         * children is stored as given, so in the TreeData mode it stays the shared list from the
         * mapping.
         */
        public TreeData(Object id, Object pId, T data, List<TreeData<T>> children) {
            this.id = id;
            this.pId = pId;
            this.data = data;
            this.children = children;
        }

        public TreeData() {
        }

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public Object getpId() {
            return pId;
        }

        public void setpId(Object pId) {
            this.pId = pId;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public List<TreeData<T>> getChildren() {
            return children;
        }

        public void setChildren(List<TreeData<T>> children) {
            this.children = children;
        }
    }
}
