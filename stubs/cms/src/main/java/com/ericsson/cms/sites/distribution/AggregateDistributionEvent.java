/* Stand-in for the platform's distribution-status event of a master title: when it arrived and the
 * delivery tag of its message. */
package com.ericsson.cms.sites.distribution;

public class AggregateDistributionEvent {

    private final Long titleId;
    private final Long eventTimeStamp;
    private final Long deliveryTag;

    public AggregateDistributionEvent(Long titleId, Long eventTimeStamp, Long deliveryTag) {
        this.titleId = titleId;
        this.eventTimeStamp = eventTimeStamp;
        this.deliveryTag = deliveryTag;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public Long getDeliveryTag() {
        return deliveryTag;
    }
}
