/*
 * Wraps a list of team entries, each a TeamsBean that holds a team's id, name, type, member count
 * and contract id as strings. Accessors read and write the fields directly, and the two toString
 * methods nest, so printing the list prints every entry.
 */
package com.cydalio.erp.cucc.erp.entity;

import java.util.List;

/**
 * @描述: ERP 群组列表成员实体类
 */
public class ErpTeamsList {

    /**
     * Null until set; getTeams returns this same list reference, so changes a caller makes to it
     * show here.
     */
    public List<TeamsBean> teams;

    public List<TeamsBean> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamsBean> teams) {
        this.teams = teams;
    }

    @Override
    public String toString() {
        return "ErpTeamsList{" +
                "teams=" + teams +
                '}';
    }

    /**
     * Static, so entries can be created without an enclosing ErpTeamsList.
     */
    public static class TeamsBean {


        public String teamid;
        public String teamName;
        public String type;
        /**
         * The member count is a String, so it is never parsed or range-checked here.
         */
        public String memberNumber;
        public String contractId;


        public String getContractId() {
            return contractId;
        }

        public String getMemberNumber() {
            return memberNumber;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getTeamid() {
            return teamid;
        }

        public String getType() {
            return type;
        }

        public void setContractId(String contractId) {
            this.contractId = contractId;
        }

        public void setMemberNumber(String memberNumber) {
            this.memberNumber = memberNumber;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setTeamid(String teamid) {
            this.teamid = teamid;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "TeamsBean{" +
                    "teamid='" + teamid + '\'' +
                    ", teamName='" + teamName + '\'' +
                    ", type='" + type + '\'' +
                    ", memberNumber='" + memberNumber + '\'' +
                    ", contractId='" + contractId + '\'' +
                    '}';
        }
    }
}
