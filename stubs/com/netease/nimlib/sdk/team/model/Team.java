// Stand-in for the NetEase IM SDK: a team (group chat).
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Members live inside the team here and never change after construction, and the creator has no
 * getter. The SDK's Team is an interface with getCreator, and its members are queried through
 * TeamService.
 */
public class Team {
    private final String id;
    private final String name;
    private final TeamTypeEnum type;
    private final String creator;
    private final List<TeamMember> members = new ArrayList<>();

    public Team(String id, String name, TeamTypeEnum type, String creator, List<String> accounts) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.creator = creator;
        for (String account : accounts) members.add(new TeamMember(id, account));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<TeamMember> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "Team{" + id + " " + name + " " + type + " members=" + members.size() + "}";
    }
}
