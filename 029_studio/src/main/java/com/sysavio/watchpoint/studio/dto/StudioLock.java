/*
 * Records who holds a lock, when it was created and a map of serializable attributes, and
 * implements ILock so that lockable objects such as NodeDefinitionDTO can carry it. The public
 * constructor stamps the current time and starts with an empty attribute map. Identity follows the
 * id: an unsaved lock equals only itself, and saved locks with the same id are equal. clone copies
 * the date and the attribute map so the copy can be changed on its own, while the attribute values
 * remain shared.
 */
package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StudioLock implements IWatchPointDTO, ILock, IPersistable 
{

    //-----------------------------------------------------------------------------
    //-------------------------- Attribues ----------------------------------------
    //-----------------------------------------------------------------------------
    private static final long serialVersionUID = -5870976733047525375L;
    /**
     * Starts at DEFAULT_ID (-1), which equals and hashCode read as "no id assigned yet".
     */
    private long id = DEFAULT_ID;
    private String ownerId;
    private Date createDate;
    /**
     * Package-private, so classes in this package can reach it directly; it is non-null after
     * either constructor unless setAttributes replaces it.
     */
    Map<String, Serializable> attributes;
    
    
    //-----------------------------------------------------------------------------
    //-------------------------- Constructors -------------------------------------
    //-----------------------------------------------------------------------------
    protected StudioLock()
    {
        // Ensures getAttributes returns a usable map even when the lock is built through this
        // constructor alone.
        this.attributes = new HashMap<String, Serializable>();
    }

    public StudioLock(String ownerId)
    {
        this();
        this.ownerId = ownerId;
        // Stamps creation with the current time when the lock is created.
        this.createDate = new Date();
    }
    
    //-----------------------------------------------------------------------------
    //-------------------------- Accessors ----------------------------------------
    //-----------------------------------------------------------------------------
    /** {@inheritDoc} */
    @Override 
    public Long getKey()
    {
        return ( this.id );
    }
    
    public long getId()
    {
        return id;
    }
    
    public void setId(long id)
    {
        this.id = id;
    }
    
    public Date getCreateDate()
    {
        return createDate;
    }
    
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getOwnerId()
    {
        return ownerId;
    }

    /** {@inheritDoc} */
    @Override
    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Serializable> getAttributes()
    {
        // Returns the live map, so callers' additions and removals change this lock directly.
        return (this.attributes);
    }

    /** {@inheritDoc} */
    @Override
    public void setAttributes(Map<String, Serializable> attributes)
    {
        this.attributes = attributes;
    }
    
    //-----------------------------------------------------------------------------
    //------------------------- Object Overrides ----------------------------------
    //-----------------------------------------------------------------------------
    @Override
    public int hashCode() 
    {
        if ( this.id == DEFAULT_ID )
        {
            return ( super.hashCode() );
        } 
        // For id 5, Long.hashCode gives 5, so the result is 5 * 3 + 433 = 448; assign the id
        // before placing the lock in a hash-based collection.
        return( new Long( this.id ).hashCode() * 3 + 433 );
    }
    
    @Override
    public boolean equals(Object obj) 
    {
        if ( !( obj instanceof StudioLock ) )
        {
            return( false );
        } 
        
        StudioLock studioLock = (StudioLock)obj;
        
        // Two unsaved locks are equal only when they are the same object. An unsaved lock never
        // equals one with an assigned id.
        if ( ( this.id == DEFAULT_ID ) && 
             ( studioLock.id == DEFAULT_ID ) )
        {
            return( super.equals( studioLock ) );
        }

        if ( this.id == studioLock.id )
        {
            return( true );
        }
        
        return( false );
    }

    /** {@inheritDoc} */
    @Override
    public StudioLock clone()
    {
        StudioLock clone = null;
        try
        {
            clone = (StudioLock) super.clone();
            
            if ( null != this.createDate )
            {
                // Date is mutable, so the copy gets its own instance; without it, setTime on one
                // lock's date would change the other's.
                clone.createDate = (Date)this.createDate.clone();
            }
            
            if ( null != this.attributes )
            {
                // Builds a new map holding the same values, so adding or removing keys on the
                // clone leaves the original's map unchanged, while the values themselves stay
                // shared.
                clone.attributes = new HashMap<String, Serializable>( this.attributes );
            }
            
        }
        catch (CloneNotSupportedException ex)
        {
            //Do nothing here because we know the super class is clone able.
        }
        // Returns null if the exception above was caught.
        return (clone);
    }

}
