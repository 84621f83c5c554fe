<?xml version="1.0" encoding="UTF-8"?>
<!--
  Stand-in plug-in CableLabs VOD 1.1 (ADI): an ADI package to the ECMF document (ECMFSpec.xsd). The
  AMS Asset_ID, Provider_ID and Provider of the package, its title, movies and posters go to
  Identifier/Id and ProviderInfo (the spec identifier by which a later ADI of the package is merged
  asset by asset); the title's App_Data Title, Title_Brief, Summary_Short, Summary_Long, Run_Time (or
  Run_time), Year and Rating to its fields; the Content of each movie and poster asset to the asset's
  Content/Locator/Uri. Other ADI fields are not mapped.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:template match="/ADI">
		<ECMFSpec>
			<Package>
				<xsl:for-each select="Asset[Metadata/AMS/@Asset_Class = 'title']">
					<Title>
						<Fields>
							<xsl:apply-templates select="Metadata/AMS"/>
							<xsl:apply-templates select="Metadata/App_Data[normalize-space(@Value) != '']"/>
						</Fields>
					</Title>
				</xsl:for-each>
				<xsl:apply-templates select="Asset/Asset[Metadata/AMS/@Asset_Class = 'movie']">
					<xsl:with-param name="element" select="'Movie'"/>
				</xsl:apply-templates>
				<xsl:apply-templates select="Asset/Asset[Metadata/AMS/@Asset_Class = 'poster']">
					<xsl:with-param name="element" select="'Poster'"/>
				</xsl:apply-templates>
				<Fields>
					<xsl:apply-templates select="Metadata/AMS"/>
				</Fields>
			</Package>
		</ECMFSpec>
	</xsl:template>

	<xsl:template match="AMS">
		<xsl:if test="normalize-space(@Asset_ID) != ''">
			<Identifier><Id><xsl:value-of select="@Asset_ID"/></Id></Identifier>
		</xsl:if>
		<xsl:if test="normalize-space(@Provider_ID) != '' or normalize-space(@Provider) != ''">
			<ProviderInfo>
				<xsl:if test="normalize-space(@Provider_ID) != ''">
					<Identifier><Id><xsl:value-of select="@Provider_ID"/></Id></Identifier>
				</xsl:if>
				<xsl:if test="normalize-space(@Provider) != ''">
					<Name><xsl:value-of select="@Provider"/></Name>
				</xsl:if>
			</ProviderInfo>
		</xsl:if>
	</xsl:template>

	<xsl:template match="App_Data[@Name = 'Title']"><Title><xsl:value-of select="@Value"/></Title></xsl:template>
	<xsl:template match="App_Data[@Name = 'Title_Brief']"><TitleBrief><xsl:value-of select="@Value"/></TitleBrief></xsl:template>
	<xsl:template match="App_Data[@Name = 'Summary_Short']"><Summary><xsl:value-of select="@Value"/></Summary></xsl:template>
	<xsl:template match="App_Data[@Name = 'Summary_Long']"><Description><Text><xsl:value-of select="@Value"/></Text></Description></xsl:template>
	<xsl:template match="App_Data[lower-case(@Name) = 'run_time']"><RunTime><xsl:value-of select="@Value"/></RunTime></xsl:template>
	<xsl:template match="App_Data[@Name = 'Year']"><Year><xsl:value-of select="@Value"/></Year></xsl:template>
	<xsl:template match="App_Data[@Name = 'Rating']"><Rating><xsl:value-of select="@Value"/></Rating></xsl:template>
	<xsl:template match="App_Data"/>

	<xsl:template match="Asset">
		<xsl:param name="element"/>
		<xsl:element name="{$element}">
			<Fields>
				<xsl:apply-templates select="Metadata/AMS"/>
				<xsl:if test="normalize-space(Content/@Value) != ''">
					<Content><Locator><Uri><xsl:value-of select="Content/@Value"/></Uri></Locator></Content>
				</xsl:if>
			</Fields>
		</xsl:element>
	</xsl:template>
</xsl:stylesheet>
