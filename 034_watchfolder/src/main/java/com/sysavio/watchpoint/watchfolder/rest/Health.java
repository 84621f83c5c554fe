/*
 * Reports node health for GET /health as plain text, choosing 200 or 503 depending on whether
 * ClusterManager currently knows a master member.
 */
package com.sysavio.watchpoint.watchfolder.rest;

import com.sysavio.watchpoint.watchfolder.core.ClusterManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/health")
public class Health {

    @GET
    @Produces("text/plain")
    public Response checkHealth() {

        Response.ResponseBuilder builder = null;
        if (ClusterManager.masterMember() != null) {

            // The body is the master flag on the first line, then the member addresses exactly as
            // getMembersAdresses returns them.
            String response = "Watchfolder alive and reachable , master = " + ClusterManager.isMaster() + "\n"
                    + ClusterManager.getMembersAdresses();
            builder = Response.ok(response, "text/plain");

        } else {

            // No entity is attached, so the 503 reply has an empty body.
            builder = Response.status(Response.Status.SERVICE_UNAVAILABLE);

        }

        return builder.build();

    }

}
