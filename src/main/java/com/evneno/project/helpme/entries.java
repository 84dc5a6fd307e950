/*
 * Values are set once by the constructor and only read afterwards, since the class has getters but
 * no setters.
 */
package com.evneno.project.helpme;

// One problem as the lists show it: its P_id, text and cost.
public class entries {
    private String pid, problem, cost;

    public entries(String pid, String problem, String cost) {
        this.pid = pid;
        this.problem = problem;
        this.cost = cost;
    }

    public String getPid() {
        return pid;
    }

    public String getProblem() {
        return problem;
    }

    public String getCost() {
        return cost;
    }
}
