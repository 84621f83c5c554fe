<?xml version="1.0" encoding="UTF-8"?>
<!--
  Stand-in plug-in CableLabs VOD 1.1 (ADI): an ECMF document (ECMFSpec.xsd) to an ADI package, for the
  fields that CL11toTTV.xsl reads: the AMS Asset_ID, Provider_ID and Provider of the package, the title
  and each movie and poster, the title's App_Data Title, Title_Brief, Summary_Short, Summary_Long,
  Run_Time, Year and Rating, and the Content of each movie and poster.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:template match="/ECMFSpec">
		<xsl:apply-templates select="Package"/>
	</xsl:template>

	<xsl:template match="Package">
		<ADI>
			<Metadata>
				<xsl:call-template name="ams">
					<xsl:with-param name="class" select="'package'"/>
					<xsl:with-param name="fields" select="Fields"/>
				</xsl:call-template>
				<App_Data App="" Name="Metadata_Spec_Version" Value="CableLabsVOD1.1"/>
			</Metadata>
			<Asset>
				<Metadata>
					<xsl:call-template name="ams">
						<xsl:with-param name="class" select="'title'"/>
						<xsl:with-param name="fields" select="Title/Fields"/>
					</xsl:call-template>
					<App_Data App="" Name="Type" Value="title"/>
					<xsl:for-each select="Title/Fields">
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Title'"/><xsl:with-param name="value" select="Title"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Title_Brief'"/><xsl:with-param name="value" select="TitleBrief"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Summary_Short'"/><xsl:with-param name="value" select="Summary"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Summary_Long'"/><xsl:with-param name="value" select="Description/Text"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Run_Time'"/><xsl:with-param name="value" select="RunTime"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Year'"/><xsl:with-param name="value" select="Year"/></xsl:call-template>
						<xsl:call-template name="appData"><xsl:with-param name="name" select="'Rating'"/><xsl:with-param name="value" select="Rating"/></xsl:call-template>
					</xsl:for-each>
				</Metadata>
				<xsl:for-each select="Movie | Poster">
					<Asset>
						<Metadata>
							<xsl:call-template name="ams">
								<xsl:with-param name="class" select="lower-case(name())"/>
								<xsl:with-param name="fields" select="Fields"/>
							</xsl:call-template>
							<App_Data App="" Name="Type" Value="{lower-case(name())}"/>
						</Metadata>
						<xsl:if test="normalize-space(Fields/Content/Locator/Uri) != ''">
							<Content Value="{Fields/Content/Locator/Uri}"/>
						</xsl:if>
					</Asset>
				</xsl:for-each>
			</Asset>
		</ADI>
	</xsl:template>

	<xsl:template name="ams">
		<xsl:param name="class"/>
		<xsl:param name="fields"/>
		<AMS Asset_Class="{$class}">
			<xsl:if test="normalize-space($fields/Identifier/Id) != ''">
				<xsl:attribute name="Asset_ID" select="$fields/Identifier/Id"/>
			</xsl:if>
			<xsl:if test="normalize-space($fields/ProviderInfo/Identifier/Id) != ''">
				<xsl:attribute name="Provider_ID" select="$fields/ProviderInfo/Identifier/Id"/>
			</xsl:if>
			<xsl:if test="normalize-space($fields/ProviderInfo/Name) != ''">
				<xsl:attribute name="Provider" select="$fields/ProviderInfo/Name"/>
			</xsl:if>
		</AMS>
	</xsl:template>

	<xsl:template name="appData">
		<xsl:param name="name"/>
		<xsl:param name="value"/>
		<xsl:if test="normalize-space($value) != ''">
			<App_Data App="" Name="{$name}" Value="{$value}"/>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
