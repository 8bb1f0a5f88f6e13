// Stand-in for the NetEase UIKit: observers of teams and team members.
package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.ObserverSet;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamChangedObservable {
    private final ObserverSet<TeamDataChangedObserver> teamObservers = new ObserverSet<>();
    private final ObserverSet<TeamMemberDataChangedObserver> memberObservers = new ObserverSet<>();

    public void registerTeamDataChangedObserver(TeamDataChangedObserver observer, boolean register) {
        teamObservers.registerObserver(observer, register);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer, boolean register) {
        memberObservers.registerObserver(observer, register);
    }

    /** Teams were added or changed: tells the team observers, then the member observers. */
    public void notifyUpdate(List<Team> teams) {
        List<TeamMember> members = new ArrayList<>();
        for (Team team : teams) members.addAll(team.getMembers());
        for (TeamDataChangedObserver o : teamObservers.all()) o.onUpdateTeams(teams);
        for (TeamMemberDataChangedObserver o : memberObservers.all()) o.onUpdateTeamMember(members);
    }
}
