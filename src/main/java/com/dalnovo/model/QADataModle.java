/*
 * Holds one node of the FAQ tree: a category carries a name and child nodes, a question carries a
 * title, and both carry an id. Nodes nest through child to any depth, and the class is
 * Serializable together with its child list.
 */
package com.dalnovo.model;

import java.io.Serializable;
import java.util.List;

/**
 * A FAQ category (name, child categories) or question (title).
 */
public class QADataModle implements Serializable {
    private String id;
    private String name;
    private String title;
    private List<QADataModle> child;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QADataModle> getChild() {
        return child;
    }

    public void setChild(List<QADataModle> child) {
        this.child = child;
    }

    @Override
    public String toString() {
        // Recurses into child through List.toString, so printing a category prints its whole
        // subtree.
        return "QADataModle [id=" + id + ", name=" + name + ", title=" + title + ", child=" + child + "]";
    }
}
