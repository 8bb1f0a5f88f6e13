// Stand-in for the NetEase IM SDK: answer of TeamService.createTeam.
package com.netease.nimlib.sdk.team.model;

import java.util.ArrayList;
import java.util.List;

public class CreateTeamResult {
    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
