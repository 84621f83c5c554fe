package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The class is abstract, so JAXB never creates it directly. XmlSeeAlso registers SeriesType and
 * PackageType, so a context built from this class also knows both subclasses. propOrder fixes the
 * element sequence, and marshalling writes the elements in exactly the listed order, so reordering
 * the list changes the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasePackageType", propOrder = { "title", "movie", "preview", "poster", "boxcover", "trick",
		"encrypted", "barker", "movieSegmentGroup", "previewSegmentGroup", "display", "game", "audio" })
@XmlSeeAlso({ SeriesType.class, PackageType.class })
public abstract class BasePackageType {

	// Title is the only single-valued child element; every other child is a list.
	@XmlElement(name = "Title")
	protected TitleAssetType title;
	// Each list field is null after unmarshalling when its element is absent. Subclasses can see
	// these protected fields, but should read them through the getters, which never return null.
	@XmlElement(name = "Movie")
	protected List<MovieType> movie;
	@XmlElement(name = "Preview")
	protected List<PreviewType> preview;
	@XmlElement(name = "Poster")
	protected List<PosterType> poster;
	@XmlElement(name = "Boxcover")
	protected List<BoxcoverType> boxcover;
	@XmlElement(name = "Trick")
	protected List<TrickType> trick;
	@XmlElement(name = "Encrypted")
	protected List<EncryptedType> encrypted;
	@XmlElement(name = "Barker")
	protected List<BarkerType> barker;
	@XmlElement(name = "MovieSegmentGroup")
	protected List<MovieSegmentGroupType> movieSegmentGroup;
	@XmlElement(name = "PreviewSegmentGroup")
	protected List<PreviewSegmentGroupType> previewSegmentGroup;
	@XmlElement(name = "Display")
	protected List<DisplayType> display;
	@XmlElement(name = "Game")
	protected List<GameType> game;
	// The element name and the Java type differ here: Audio binds to AudioAssetType, just as Title
	// binds to TitleAssetType.
	@XmlElement(name = "Audio")
	protected List<AudioAssetType> audio;
	// assetId and originalAssetId are attributes of the package element, not children. Each is
	// null when its attribute is missing, and BigInteger accepts any integer size.
	@XmlAttribute(name = "assetId")
	protected BigInteger assetId;
	@XmlAttribute(name = "originalAssetId")
	protected BigInteger originalAssetId;

	/**
	 * Gets the value of the title property.
	 *
	 * @return possible object is {@link TitleAssetType }
	 *
	 */
	public TitleAssetType getTitle() {
		return title;
	}

	/**
	 * Sets the value of the title property.
	 *
	 * @param value allowed object is {@link TitleAssetType }
	 *
	 */
	public void setTitle(TitleAssetType value) {
		this.title = value;
	}

	/**
	 * Gets the value of the movie property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the movie property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getMovie().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link MovieType }
	 *
	 *
	 */
	public List<MovieType> getMovie() {
		// Each list getter below creates its list on first call. Until then the field stays null,
		// and an empty list marshals no elements, so calling a getter never adds anything to the
		// output.
		if (movie == null) {
			movie = new ArrayList<MovieType>();
		}
		return this.movie;
	}

	/**
	 * Gets the value of the preview property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the preview property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getPreview().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PreviewType }
	 *
	 *
	 */
	public List<PreviewType> getPreview() {
		if (preview == null) {
			preview = new ArrayList<PreviewType>();
		}
		return this.preview;
	}

	/**
	 * Gets the value of the poster property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the poster property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getPoster().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PosterType }
	 *
	 *
	 */
	public List<PosterType> getPoster() {
		if (poster == null) {
			poster = new ArrayList<PosterType>();
		}
		return this.poster;
	}

	/**
	 * Gets the value of the boxcover property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the boxcover property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getBoxcover().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link BoxcoverType }
	 *
	 *
	 */
	public List<BoxcoverType> getBoxcover() {
		if (boxcover == null) {
			boxcover = new ArrayList<BoxcoverType>();
		}
		return this.boxcover;
	}

	/**
	 * Gets the value of the trick property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the trick property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getTrick().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TrickType }
	 *
	 *
	 */
	public List<TrickType> getTrick() {
		if (trick == null) {
			trick = new ArrayList<TrickType>();
		}
		return this.trick;
	}

	/**
	 * Gets the value of the encrypted property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the encrypted property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getEncrypted().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EncryptedType }
	 *
	 *
	 */
	public List<EncryptedType> getEncrypted() {
		if (encrypted == null) {
			encrypted = new ArrayList<EncryptedType>();
		}
		return this.encrypted;
	}

	/**
	 * Gets the value of the barker property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the barker property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getBarker().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link BarkerType }
	 *
	 *
	 */
	public List<BarkerType> getBarker() {
		// Barker entries are BarkerType objects, each with its own assetId and file list, separate
		// from this package's attributes.
		if (barker == null) {
			barker = new ArrayList<BarkerType>();
		}
		return this.barker;
	}

	/**
	 * Gets the value of the movieSegmentGroup property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the movieSegmentGroup property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getMovieSegmentGroup().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link MovieSegmentGroupType }
	 *
	 *
	 */
	public List<MovieSegmentGroupType> getMovieSegmentGroup() {
		if (movieSegmentGroup == null) {
			movieSegmentGroup = new ArrayList<MovieSegmentGroupType>();
		}
		return this.movieSegmentGroup;
	}

	/**
	 * Gets the value of the previewSegmentGroup property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the previewSegmentGroup property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getPreviewSegmentGroup().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PreviewSegmentGroupType }
	 *
	 *
	 */
	public List<PreviewSegmentGroupType> getPreviewSegmentGroup() {
		if (previewSegmentGroup == null) {
			previewSegmentGroup = new ArrayList<PreviewSegmentGroupType>();
		}
		return this.previewSegmentGroup;
	}

	/**
	 * Gets the value of the display property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the display property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDisplay().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DisplayType }
	 *
	 *
	 */
	public List<DisplayType> getDisplay() {
		if (display == null) {
			display = new ArrayList<DisplayType>();
		}
		return this.display;
	}

	/**
	 * Gets the value of the game property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the game property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getGame().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link GameType }
	 *
	 *
	 */
	public List<GameType> getGame() {
		if (game == null) {
			game = new ArrayList<GameType>();
		}
		return this.game;
	}

	/**
	 * Gets the value of the audio property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the audio property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAudio().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link AudioAssetType }
	 *
	 *
	 */
	public List<AudioAssetType> getAudio() {
		if (audio == null) {
			audio = new ArrayList<AudioAssetType>();
		}
		return this.audio;
	}

	/**
	 * Gets the value of the assetId property.
	 *
	 * @return possible object is {@link BigInteger }
	 *
	 */
	public BigInteger getAssetId() {
		return assetId;
	}

	/**
	 * Sets the value of the assetId property.
	 *
	 * @param value allowed object is {@link BigInteger }
	 *
	 */
	public void setAssetId(BigInteger value) {
		// Setting null makes the marshaller omit the assetId attribute. setOriginalAssetId behaves
		// the same way.
		this.assetId = value;
	}

	/**
	 * Gets the value of the originalAssetId property.
	 *
	 * @return possible object is {@link BigInteger }
	 *
	 */
	public BigInteger getOriginalAssetId() {
		return originalAssetId;
	}

	/**
	 * Sets the value of the originalAssetId property.
	 *
	 * @param value allowed object is {@link BigInteger }
	 *
	 */
	public void setOriginalAssetId(BigInteger value) {
		this.originalAssetId = value;
	}

}
