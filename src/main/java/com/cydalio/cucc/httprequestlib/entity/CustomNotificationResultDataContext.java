/*
 * Holds a count and a list of rows, with the nested RowsBean class as the row type, each row a
 * flat record of string, int and boolean fields. Every field is public, so callers can read and
 * write them directly as well as through the getters and setters, which only read or assign. Both
 * toString methods join every field into one line. The outer one prints the list through the
 * list's own toString, which for the standard collections calls each row's toString in turn.
 */
package com.cydalio.cucc.httprequestlib.entity;

import java.util.List;

public class CustomNotificationResultDataContext {

    /**
     * total is kept apart from rows, and nothing here checks it against rows.size(); a fresh
     * instance has total 0 and rows null.
     */
    public int total;
    public List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // A null rows prints as "null" and an empty list as "[]", so a fresh instance with an
        // empty list set gives CustomNotificationResultDataContext{total=0, rows=[]}.
        return "CustomNotificationResultDataContext{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }

    /**
     * Static nested, so rows can be created and filled without an outer instance.
     */
    public static class RowsBean {

        public String id;
        public int type;
        public String title;
        public String content;
        public String dispatcher;
        public String m_url;
        public String pc_url;
        public int group;
        /**
         * The boolean accessors add the is-prefix to the field name as written, giving isIs_star
         * and isIs_read.
         */
        public boolean is_star;
        public boolean is_read;
        public String createtime;

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getDispatcher() {
            return dispatcher;
        }

        public int getGroup() {
            return group;
        }

        public String getId() {
            return id;
        }

        public String getM_url() {
            return m_url;
        }

        public String getPc_url() {
            return pc_url;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public boolean isIs_star() {
            return is_star;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setDispatcher(String dispatcher) {
            this.dispatcher = dispatcher;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        public void setIs_star(boolean is_star) {
            this.is_star = is_star;
        }

        public void setM_url(String m_url) {
            this.m_url = m_url;
        }

        public void setPc_url(String pc_url) {
            this.pc_url = pc_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes and ints and booleans are not, so an
            // unset title shows as title='null' while an unset group shows as group=0.
            return "RowsBean{" +
                    "id='" + id + '\'' +
                    ", type=" + type +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", dispatcher='" + dispatcher + '\'' +
                    ", m_url='" + m_url + '\'' +
                    ", pc_url='" + pc_url + '\'' +
                    ", group=" + group +
                    ", is_star=" + is_star +
                    ", is_read=" + is_read +
                    ", createtime='" + createtime + '\'' +
                    '}';
        }
    }
}
