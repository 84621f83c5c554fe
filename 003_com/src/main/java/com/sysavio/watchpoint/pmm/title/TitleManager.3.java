package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/*
 * This class is the Title Object Entity Manager.
 */

public class TitleManager implements ITitleManager {
  private static final Logger         logger                     = Logger.getLogger(TitleManager.class);
  private ITitlePersistenceService    titlePersistenceService;
  private ITitleAssetManager          titleAssetManager;

  @Override
  @Transactional
  public ISavedTitle associateTitleToSeries(Long titleID, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) throws TitleValidationException {
    ISavedTitle savedTitle = null;
    Title episode = get(titleID);
    Title series = get(seriesDocumentId);
    // A missing series and a series of the wrong content class give different messages, so callers
    // can tell the two cases apart.
    if (series == null) {
      throw new TitleValidationException("No series found with the provided document ID: " + seriesDocumentId);
    }
    // The series check runs before the episode checks, so a bad series ID is reported even when
    // the episode ID is also bad.
    if (!series.getContentclass().equals(ECONTENTCLASS.SERIES.asString())) {
      throw new TitleValidationException("Invalid argument: seriesDocumentId is invalid. Reason: no series found with that ID");
    }
    if (episode == null) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  does not exist in the system.");
    }
    if (!episode.getContentclass().equals(ECONTENTCLASS.EPISODE.asString())) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  invalid contentclass.  Episode[" + episode.getContentclass() + "]  expected ){!= " + ECONTENTCLASS.EPISODE.asString() + "})");
    }
    episode.setSeriesDocumentId(seriesDocumentId);
    episode.setSeasonAssetId(seasonAssetId);
    // Copies key slots 1 to 3 from the series into the episode, so the episode's keys always
    // mirror its series at association time; loop bound 4 is exclusive.
    for(int i = 1; i < 4; i++) {
        episode.setKeyAscending(i, series.getKeyAsString(i));
    }
    //Set the series Eterm in the episode so we can index it in Search
    episode.setSeriesErm(series.getErm());
    // The episode is saved as a non-draft; the series is only read, so it is not written by this
    // call.
    savedTitle = update(episode, false, source);   // Save episode
    return savedTitle;
  }
  
  @Override
  @Transactional
  public void dissociateTitleFromSeries(Long titleID) throws TitleValidationException {
    Title episode = get(titleID);
    if (episode == null) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  does not exist in the system.");
    }
    if (!episode.getContentclass().equals(ECONTENTCLASS.EPISODE.asString())) {
      throw new TitleValidationException("Invalid argument: titleID: " + titleID + "  invalid contentclass.  Episode[" + episode.getContentclass() + "]  expected ){!= " + ECONTENTCLASS.EPISODE.asString() + "})");
    }
    // Clears the same fields that association sets, including all three key slots, but does not
    // clear the series ERM set during association.
    episode.setSeriesDocumentId(null);
    episode.setSeasonAssetId(null);
    episode.setKey1(null);
    episode.setKey2(null);
    episode.setKey3(null);
    // No action source is passed for dissociation, unlike the other updates.
    update(episode, false, null);   // Save episode
  }

  /**
   * A title with no ID is treated as new and created; any title with an ID is updated.
   */
  private ISavedTitle createOrUpdate(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
    if (title.getId() == null) {
      return this.create(title, draft, source);
    } else {
      return this.update(title, draft, source);
    }
  }

  public Long getPartnerId(Long titleId) {
    return titlePersistenceService.getPartnerId(titleId);
  }

  public ITitleResourceManager titleResourceManager() {
    return (ITitleResourceManager) ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
  }

  public Asset getAsset(Long id) {
    return titleAssetManager.getAsset(id);
  }
  
  @Override
  @Transactional
  public void saveProcessingStatus(long titleID, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
      Title title = get(titleID);
      if (title != null) {
          // The update is skipped when the status is unchanged, so repeated calls with the same
          // status do not write again.
          if (!processingStatus.equals(title.getProcessingStatus())) {
              title.setProcessingStatus(processingStatus);
              update(title, false, titleActionSource);
          }
      } else {
          // An unknown ID gives IllegalArgumentException here rather than
          // TitleValidationException.
          throw new IllegalArgumentException("titleID: " + titleID + " not found.");
      }
  }
  
  @Override
  @Transactional
  public boolean isOriginalTitle(long titleId) {
    boolean value = false;
    Title title = get(titleId);
    // A placeholder counts as not original even when its original flag is set; an unknown ID also
    // yields false.
    if(title != null && title.isOriginal() && !title.isPlaceholder()) {
        value = true;
    }
    return value;
  }

  @Override
  @Transactional
  public void updateDistributionStatus(Long id, String status) {
      Title title = get(id);
      // Only the entity field is changed, with no explicit update call, so persisting the change
      // depends on the surrounding transaction.
      if(title != null && status != null) {
          title.setDistributionStatus(status);
      }else {
          throw new IllegalArgumentException(" Title id can't be null and/or Distribution Status cannot be null");
      }
  }
  
  @Override
  @Transactional
  public void updateDistributionDate(Long id, Date date) {
      Title title = get(id);
      // Same as the distribution status: the date is set on the entity and no update is called
      // here.
      if(title != null && date != null) {
          title.setDistributionDate(date);
      }else {
          throw new IllegalArgumentException(" Title id can't be null and/or date DistributionDate cannot be null");
      }
  }

  @Override
  @Transactional
  public ISavedTitle addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
      ISavedTitle value = null;
      ISavedTitle savedTitle = null;

      // ensure that we are not adding another offer title or a deleted title to the offer
      addTitleToOfferValidation(titleId);

      // The offer ID is not checked for null, nor is the title checked to be an offer, before the
      // reference is added.
      Title offerTitle = get(offerTitleId);
      offerTitle.addReferenceTitleToOffer(titleId);
      savedTitle = update(offerTitle, false, source);

      // Metadata is regenerated only after the offer has been saved; when update returns null,
      // null is returned.
      if(savedTitle != null) {
          SavedTitleMetadataRegenerator regenerator = getService(SavedTitleMetadataRegenerator.class);
          value = regenerator.regenerateMetadata(savedTitle);
      }
      return value;
  }
  
  /**
   * Rejects deleted titles, site copies, series, categories and offers; every failure is an
   * IllegalArgumentException.
   */
  public void addTitleToOfferValidation(Long titleId){
      if(titleId == null) {
          throw new IllegalArgumentException("Title ID cannot be null. ");
      }
      // Unlike the null check on the ID, a title ID with no matching title is not checked before
      // use.
      Title foundTitle = get(titleId);
      if(foundTitle.getStatus() == TitleStatus.DELETED) {
          throw new IllegalArgumentException("You cannot add a deleted title ["+foundTitle.getId()+"] to an offer");
      }
      if(foundTitle.isCopy()) {
          throw new IllegalArgumentException("You cannot add a site title ["+foundTitle.getId()+"]  to an offer");
      }
      IContentClassService ccService = getService(IContentClassService.class);
      ContentClass contentClass = null;
      try {
          contentClass = ccService.getContentClassById(foundTitle.getContentClassId());
      } catch (ContentClassPersistenceException ex) {
          logger.error(ex);
          throw new IllegalArgumentException("Failed to get contentclass");
      }
      if(contentClass.getType() == ContentClass.Type.Series) {
          throw new IllegalArgumentException("You cannot add a series ["+foundTitle.getId()+"] to an offer");

      }
      if(contentClass.getType() == ContentClass.Type.Category) {
          throw new IllegalArgumentException("You cannot add a category ["+foundTitle.getId()+"] to an offer");

      }
      if(contentClass.getType() == ContentClass.Type.Offer) {
          throw new IllegalArgumentException("You cannot add an offer ["+foundTitle.getId()+"] to another offer");
      }
  }

  @Override
  @Transactional
  public ISavedTitle removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
      ISavedTitle value = null;
      ISavedTitle savedTitle = null;

      // Removal does no validation on the referenced title, so any ID can be removed from the
      // offer.
      Title offerTitle = get(offerTitleId);
      offerTitle.removeReferenceTitleFromOffer(titleId);
      savedTitle = update(offerTitle, false, source);

      if(savedTitle != null) {
          SavedTitleMetadataRegenerator regenerator = getService(SavedTitleMetadataRegenerator.class);
          value = regenerator.regenerateMetadata(savedTitle);
      }
      return value;
  }
 
  @Override
  @Transactional
  public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
      List<Long> referencedTitleIds = null;
      Title jpaTitle = get(offerTitleId);
      if(jpaTitle != null) {
          referencedTitleIds = jpaTitle.getReferencedTitleIds();
      }
      // Never returns null: a missing offer or a missing reference list both give an empty list.
      if(referencedTitleIds == null) {
          referencedTitleIds = new ArrayList<Long>();
      }
      return referencedTitleIds;
  }

  @Override
  @Transactional
  public boolean isOffer(Long titleId) {
      boolean value = false;
      IContentClassService ccService = getService(IContentClassService.class);
      Title foundTitle  = get(titleId);
      // With no content class service registered or no title found, the answer is false rather
      // than an error.
      if(ccService != null && foundTitle != null) {
          ContentClass contentClass = null;
          try {
              contentClass = ccService.getContentClassById(foundTitle.getContentClassId());
          } catch (ContentClassPersistenceException ex) {
              logger.error(ex);
              throw new IllegalArgumentException("Failed to get contentclass");
          }
          if(contentClass != null && contentClass.getType() == ContentClass.Type.Offer) {
              value = true;
          }
      }
      return value;
  }

  @Override
  @Transactional
  public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException {
      List<Long> value = null;
      Title referenceTitle = get(referenceTitleId);
      if(referenceTitle != null) {
          value = referenceTitle.getOfferIds();
      }
      // As with referenced IDs, an unknown title or no offers gives an empty list, never null.
      if(value == null) {
          value = new ArrayList<Long>();
      }
      return value;
  }

  @Override
  @Transactional
  public boolean isPackage(Long titleId) {
      boolean value = false;
      IContentClassService ccService = getService(IContentClassService.class);
      Title found = null;
      found = get(titleId);
      // Also requires the title's content class name to be set before it looks the class up by ID.
      if(ccService != null && found != null && found.getContentclass() != null) {
          ContentClass contentClass = null;
          try {
              contentClass = ccService.getContentClassById(found.getContentClassId());
          } catch (ContentClassPersistenceException ex) {
              logger.error(ex);
              throw new IllegalArgumentException("Failed to get contentclass");
          }

          if(contentClass != null && contentClass.getType() == ContentClass.Type.Package) {
              value = true;
          }
      }
      return value;
  }
  
  @Override
  @Transactional
  public String getPriority(Long titleId) {
    String priority = null;
    Title title = get(titleId);
    if (title != null) {
      priority = title.getPriority();
    }
    return priority;
  }

  @Override
  public long getClusterWideSearchCount(Set<String> fields, String searchValue) throws TitleValidationException {
    long hits = 0;
    IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
    try {
      hits = elasticSearchService.getClusterWideSearchCount(fields, searchValue);
    } catch (Exception e) {
      logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() + " , searchValue : " + searchValue, e);
      throw new RuntimeException(e);
    }
    return hits;
  }
  
  /**
   * Being private, this method is called only from inside the class; the annotation is kept as
   * written.
   */
  @Transactional
  private void syncElasticSearch(Title title) {
      updateTitleInES(title);
  }

  private void updateTitleInES(Title title) {
      IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
      try {
          elasticSearchService.saveTitle(title);
      } catch (Exception ex) {
          throw new TitlePersistenceException("Could not update ElasticSearch. ", ex);
      }
  }
}
